/*
 * Wraps a native file logger identified by nativePointer. nativeInit creates it once, and each
 * other operation does nothing while the pointer is 0. releaseNative frees the native object and
 * resets the pointer, after which nativeInit may create a new one.
 */
package cn.priratra.rtc.log;

class FileLog {
    /**
     * Zero means no native logger exists; subclasses also reset it directly.
     */
    protected long nativePointer = 0;

    void nativeInit(String bufferPath,int bufferSize,String logFilePath,boolean readAloud){
        // A second call is ignored, so the first buffer path, size and file path stay in effect
        // until release.
        if(nativePointer != 0L){
            return ;
        }
        // initNative is static and needs no existing object; the remaining natives take the
        // pointer.
        nativePointer = initNative(bufferPath,bufferSize,logFilePath,readAloud);
    }

    /** native 写入文件 */
    void printFile(String log){
        if(nativePointer == 0L){
            return;
        }
        writeNative(nativePointer,log);
    }

    /** 异步flush 文件 */
    void flushAsyncNative(){
        if(nativePointer == 0L){
            return;
        }
        flushAsyncNative(nativePointer);
    }

    /** 同步flush 文件*/
    void flushSync() {
        if(nativePointer == 0L){
            return;
        }
        flushNative(nativePointer);
    }

    /**
     * 销毁native指针
     */
    void releaseNative(){
        if(nativePointer == 0){
            return;
        }
        // The pointer is zeroed after freeing, so later calls become no-ops instead of using the
        // freed object.
        releaseNative(nativePointer);
        nativePointer = 0;
    }

    /**
     * 更改日志地址
     * @param logpath 新的日志地址
     */
    void changeLogPathNative(String logpath){
        if(nativePointer == 0){
            return;
        }
        changeLogPathNative(nativePointer,logpath);
    }

    private static native long initNative(String bufferPath,int bufferSize,String logFilePath,boolean readAloud);

    private native void writeNative(long nativePointer,String log);

    private native void flushAsyncNative(long nativePointer);

    private native void flushNative(long nativePointer);

    private native void releaseNative(long nativePointer);

    private native void changeLogPathNative(long nativePointer,String logPath);
}
