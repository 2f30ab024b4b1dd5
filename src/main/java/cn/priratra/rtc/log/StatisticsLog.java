/*
 * Writes statistics records as JSON lines through the native file logger and uploads them on a
 * schedule; native code reaches it through getInstance. The public init fills in a missing
 * directory and file name, creates the pipeline, starts the logger and queues collectAction, which
 * uploads and then re-queues itself every uploadInterval. writeLog, uploads and release are all
 * queued on the same pipeline. An upload flushes the log, copies it to a timestamped .copy file,
 * sends each non-empty .copy in the folder through UploadLog, then empties the log. release queues
 * a final upload and then stops the pipeline.
 */
package cn.priratra.rtc.log;

import android.content.Context;

import cn.priratra.rtc.annotation.CalledByNative;
import cn.priratra.rtc.queue.impl.InvokingPipeline;
import cn.priratra.rtc.utils.AndroidUniqueIdUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 运营上传日志
 */

public class StatisticsLog extends FileLog {
    private Context context;
    private String log_path;
    private static final String FileSuffix = "_StatisticsLog";
    private TSLogConfig config;
    private long uploadTime;
    /**
     * Replaced with a new object for each record.
     */
    private JSONObject mObject = new JSONObject();
    private String deviceId;
    /**
     * Produces the default file name when the config gives none.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy_MM_dd", Locale.getDefault());
    private StatisticsLog() {
    }

    private static class SingleStatisticsLogHolder {
        private static StatisticsLog INSTANCE = new StatisticsLog();
    }

    /**
     * Created in init; writes, uploads and release all go through it.
     */
    private InvokingPipeline writeSendLogPipeline;

    @CalledByNative
    public static StatisticsLog getInstance() {
        return SingleStatisticsLogHolder.INSTANCE;
    }

    @CalledByNative
    public void init(Context context, TSLogConfig config) {
        this.context = context;
        this.config = config;
        // Read once here; writeLog retries if it is still null.
        deviceId = AndroidUniqueIdUtils.getUniqueId(context);
        if (this.config.filePath == null || "".equals(this.config.filePath)) {
            // The caller's config object is changed so the chosen directory is kept.
            this.config.filePath = getLogDir(context);
        }
        if (config.fileName == null || "".equals(config.fileName)) {
            config.fileName = format.format(new Date());
        }
        writeSendLogPipeline = new InvokingPipeline("Live_Analysis");
        // Calls the package-private overload, which opens the native logger and schedules the
        // first collection.
        init(config);
        // Clears pending UploadLog work left from a previous session.
        UploadLog.clearQueue();
    }

    @CalledByNative
    public void release() {
        // Runs after already queued writes. The final upload happens before quit, and
        // nativePointer = 0 then makes printFile a no-op.
        writeSendLogPipeline.queueEvent(() -> {
            uploadFile();
            nativePointer = 0;
            writeSendLogPipeline.quit();
            uploadTime = 0;
            this.context = null;
        });
    }

    @CalledByNative
    public void updateLogNow() {
        // Zero delay, so the upload is queued behind work already in the pipeline.
        writeSendLogPipeline.queueEvent(uploadAction, 0);
    }

    /**
     * 初始化
     *
     * @param config
     */
    void init(TSLogConfig config) {
        if (config == null) {
            throw new NullPointerException("StatisticsLog.init parameter config can`t null;please check!!");
        }
        // For filePath "/d" and fileName "f" this gives buffer "/d/_StatisticsLog.logCache" and
        // log "/d/f_StatisticsLog.txt".
        String buffer_path = config.filePath + File.separator + FileSuffix + ".logCache";
        log_path = config.filePath + File.separator + config.fileName + FileSuffix + ".txt";
        // 初始化native对象
        nativeInit(buffer_path, config.bufferSize, log_path, false);
        // 切换日志路径
        changeLogPathNative(log_path);
        // Each call starts another repeating collectAction chain.
        sendCollect(config.uploadInterval);
    }

    private static String getLogDir(Context context) {
        // Falls back to the internal files directory when external storage returns null.
        File log = context.getExternalFilesDir("ts_android_rtc");
        if (log == null) {
            log = new File(context.getFilesDir(), "ts_android_rtc");
        }
        if (!log.exists()) {
            log.mkdir();
        }
        return log.getAbsolutePath();
    }

    @CalledByNative
    public void writeLog(final String content) {
        // context is null before init and after release, so records are dropped then.
        if (context == null) {
            return;
        }
        writeSendLogPipeline.queueEvent(() -> {
            try {
                // Runs before each record so it goes to the current day's file.
                checkLogFileExit();
                if (deviceId == null) {
                    deviceId = AndroidUniqueIdUtils.getUniqueId(context);
                }
                mObject = new JSONObject();
                mObject.put("logType", 1);
                mObject.put("deviceId", deviceId);
                mObject.put("timestamp", System.currentTimeMillis());
                mObject.put("os", "android");
                mObject.put("content", content);
                // The newline keeps one JSON object per line.
                printFile(mObject.toString() + "\n");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    private void checkLogFileExit() {
        if (config == null) {
            return;
        }
        if (config.isDay()) {
            return;
        }
        // On a new day a date-named file is renewed, the day start reset and init re-runs. That
        // also queues another collectAction chain.
        config.checkFileName();
        config.initDayTime();
        init(config);
    }

    public void sendCollect(int delay) {
        // delay is passed straight to the pipeline as the wait before collectAction runs.
        writeSendLogPipeline.queueEvent(collectAction, delay);
    }


    InvokingPipeline.Action uploadAction =  () -> uploadFile();
    InvokingPipeline.Action collectAction =  () -> {
         uploadFile();
         // Re-queues itself, so uploads repeat every uploadInterval until the pipeline quits.
         sendCollect(config.uploadInterval);
     };

    /**
     * 上传运营日志
     */
    public void uploadFile() {
        // Set first so the copy file name below uses this upload's time.
        uploadTime = System.currentTimeMillis();
        try {
            // Flushed before the size check and copy so buffered records reach the file.
            flushSync();
            if (log_path == null || !config.shouldUpload) {
                return;
            }
            UploadLog.checkCancelRequest();
            File sourceFile = new File(log_path);
            if (sourceFile.length() <= 0) {
                return;
            }
            // The name is log_path, then the millisecond time, then "_StatisticsLog.copy", so each
            // upload makes a separate copy.
            String copyLogPath = log_path + uploadTime + FileSuffix + ".copy";
            File copyFile = new File(copyLogPath);
            if (!copyFile.exists()) {
                copyFile.createNewFile();
            }
            copyFileByChannel(sourceFile, copyFile);
            File parent = sourceFile.getParentFile();
            if (parent.isDirectory()) {
                File[] files = parent.listFiles();
                // Visits every entry, so copies left by earlier failed uploads are sent too.
                for (int i = files.length - 1; i >= 0; i--) {
                    File file = files[i];
                    // Any non-empty file whose name contains ".copy" is sent, not just the one
                    // made above.
                    if (file.getName().contains(".copy")&&file.length()>0) {
                        UploadLog.updateLocalLogFile(config.logServerUrl, file);
                    }
                }
            }
            // The source is emptied only after the copy and the upload calls, so the next upload
            // starts from new records.
            clearInfoForFile(sourceFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void copyFileByChannel(File source, File dest) throws IOException { //使用文件通道的方式复制文件
        try (FileChannel inputChannel = new FileInputStream(source).getChannel(); //文件输入流的通道
             FileChannel outputChannel = new FileOutputStream(dest).getChannel()) { //文件输出流的通道
            // transferTo may move fewer bytes than asked, so the loop advances the input position
            // and repeats until count reaches 0.
            long count = inputChannel.size();
            while (count > 0) {
                long transferred = inputChannel.transferTo(inputChannel.position(), count, outputChannel); //（起始点，容量，输出通道）
                inputChannel.position(inputChannel.position() + transferred);
                count = count - transferred;
            }
        }
    }


    /**
     * Truncates the file to zero length by opening a non-appending FileWriter, creating the file
     * first if it is missing.
     */
    static void clearInfoForFile(File file) {
        FileWriter fileWriter = null;
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            fileWriter = new FileWriter(file);
            fileWriter.write("");
            fileWriter.flush();
            fileWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closes again in case an exception skipped the close in the try block; closing an
            // already closed writer has no effect.
            if (null != fileWriter) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
