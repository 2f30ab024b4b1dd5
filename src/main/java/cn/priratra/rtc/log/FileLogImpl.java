/*
 * Singleton FileLog that derives the buffer and log file paths from a TSLogConfig and starts the
 * native logger with a fixed 40 KB buffer.
 */
package cn.priratra.rtc.log;

import java.io.File;

public class FileLogImpl extends FileLog {

    public TSLogConfig config;
    private FileLogImpl(){}

    public void init(TSLogConfig config) {
        if(config == null) {
            throw new NullPointerException("StatisticsLog.init parameter config can`t null;please check!!");
        }
        this.config = config;
        String buffer_path = config.filePath + File.separator+".logCache";
        String log_path =config.filePath + File.separator+ config.fileName + ".txt";
        // 40*1024 = 40960 bytes; on a repeated init the native object is kept, but the
        // changeLogPathNative call below still switches to the new file.
        nativeInit(buffer_path, 40*1024,log_path,false);
        changeLogPathNative(log_path);
    }

    private static class SingleFileLogImplHolder{
        private static FileLogImpl INSTANCE = new FileLogImpl();
    }

    public static FileLogImpl getInstance(){
        return SingleFileLogImplHolder.INSTANCE;
    }
}
