/*
 * Each initNative call takes the next number from a shared counter as a handle and maps it to a
 * new Logger. The other calls look that handle up and do nothing once releaseNative has removed
 * it. flushAsyncNative queues its flush on a single daemon thread, so flushes run one after
 * another.
 */
package cn.priratra.rtc.stubs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native file logger behind FileLog (in the native libraries): a Robolectric
 * shadow that keeps written text in a buffer of bufferSize bytes and appends it to the log file
 * when the buffer fills, on flush, on a path change and on release.
 */
@Implements(className = "cn.priratra.rtc.log.FileLog")
public class ShadowFileLog {

    private static final AtomicLong LAST_POINTER = new AtomicLong();
    private static final Map<Long, Logger> LOGGERS = new ConcurrentHashMap<>();
    private static final ExecutorService FLUSHER = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "FileLog-flush");
        thread.setDaemon(true);
        return thread;
    });

    static class Logger {
        private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        private final int bufferSize;
        private String logFile;

        Logger(int bufferSize, String logFile) {
            this.bufferSize = bufferSize;
            this.logFile = logFile;
        }

        synchronized void write(String text) {
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            buffer.write(bytes, 0, bytes.length);
            if (buffer.size() >= bufferSize) {
                flush();
            }
        }

        synchronized void flush() {
            if (buffer.size() == 0) {
                return;
            }
            File file = new File(logFile);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            try (FileOutputStream out = new FileOutputStream(file, true)) {
                buffer.writeTo(out);
                buffer.reset();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        synchronized void changePath(String path) {
            flush();
            logFile = path;
        }
    }

    @Implementation
    protected static long initNative(String bufferPath, int bufferSize, String logFilePath, boolean readAloud) {
        long pointer = LAST_POINTER.incrementAndGet();
        LOGGERS.put(pointer, new Logger(bufferSize, logFilePath));
        return pointer;
    }

    @Implementation
    protected void writeNative(long nativePointer, String log) {
        Logger logger = LOGGERS.get(nativePointer);
        if (logger != null) {
            logger.write(log);
        }
    }

    @Implementation
    protected void flushAsyncNative(long nativePointer) {
        FLUSHER.execute(() -> flushNative(nativePointer));
    }

    @Implementation
    protected void flushNative(long nativePointer) {
        Logger logger = LOGGERS.get(nativePointer);
        if (logger != null) {
            logger.flush();
        }
    }

    @Implementation
    protected void releaseNative(long nativePointer) {
        Logger logger = LOGGERS.remove(nativePointer);
        if (logger != null) {
            logger.flush();
        }
    }

    @Implementation
    protected void changeLogPathNative(long nativePointer, String logPath) {
        Logger logger = LOGGERS.get(nativePointer);
        if (logger != null) {
            logger.changePath(logPath);
        }
    }
}
