package cn.priratra.rtc.log;

class FileLog {
    /**
     * Native logger pointer. 0 means none exists, and every method below does nothing while it is
     * 0.
     */
    protected long prt = 0;

    void nativeInit(String fileName,int bufferSize,String logFileDir,boolean readAloud){
        // Once a pointer exists, later calls keep the old native object. A new path has to be
        // applied through changeLogPathNative.
        if(prt != 0L){
            return ;
        }
        prt = initNative(fileName,bufferSize,logFileDir,readAloud);
    }

    /** native 写入文件 */
    void printFile(String log){
        if(prt == 0L){
            return;
        }
        writeNative(prt,log);
    }

    /** 异步flush 文件 */
    void flushAsyncNative(){
        if(prt == 0L){
            return;
        }
        flushAsyncNative(prt);
    }

    /** 同步flush 文件*/
    void flushSync() {
        if(prt == 0L){
            return;
        }
        flushNative(prt);
    }

    /**
     * 销毁native指针
     */
    void releaseNative(){
        if(prt == 0){
            return;
        }
        releaseNative(prt);
        // Reset so later calls are no-ops and the pointer is not released twice.
        prt = 0;
    }

    /**
     * 更改日志地址
     * @param logpath 新的日志地址
     */
    void changeLogPathNative(String logpath){
        if(prt == 0){
            return;
        }
        changeLogPathNative(prt,logpath);
    }

    private static native long initNative(String fileName,int bufferSize,String logFileDir,boolean readAloud);

    private native void writeNative(long nativePointer,String log);

    private native void flushAsyncNative(long nativePointer);

    private native void flushNative(long nativePointer);

    private native void releaseNative(long nativePointer);

    private native void changeLogPathNative(long nativePointer,String logPath);
}
