/*
 * Writes an error to logcat, then appends one line with the current time, E/, the tag and the
 * message to FileLogImpl's file, and asks for a flush at once. Each call builds its own formatter
 * in the default locale.
 */
package cn.priratra.rtc.log;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * SDK日志，输出到logcat，并在FileLogImpl初始化后写入SDK日志文件
 */
public class TSLog {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(new Date());
        FileLogImpl.getInstance().printFile(time + " E/" + tag + ": " + msg + "\n");
        // Errors are flushed to the file without waiting for the buffer to fill.
        FileLogImpl.getInstance().flushAsyncNative();
    }
}
