/*
 * Exercises StatisticsLog, which buffers lines and writes them to "<fileName>_StatisticsLog.txt"
 * under the configured path. When upload is on, it has ".copy" files posted to the log server URL
 * through UploadLog and deleted after they are sent. UploadLog's static state is also driven
 * directly: upFileList holds the names of files in flight, timeOutMap holds when each was sent,
 * checkCancelRequest drops entries older than TIME_OUT, and clearQueue empties both. Each
 * StatisticsLog test ends with release, so the singleton's Live_Analysis thread has ended before
 * the next test calls init.
 */
package cn.priratra.rtc.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import cn.priratra.rtc.stubs.LogServer;
import cn.priratra.rtc.utils.UploadLogHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;

import okhttp3.Call;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatisticsLogTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void writtenLinesAreUploadedAndTheCopyDeleted() throws Exception {
        File received = folder.newFolder("received");
        File logs = folder.newFolder("logs");
        // Port 0 lets the server take any free port; getUrl reports the real one.
        LogServer server = new LogServer(0, received);
        // Five leftover ".copy" files of 5 bytes each; together with the copy made from the live
        // log, they give the 6 uploads expected further down.
        for (int i = 0; i < 5; i++) {
            try (FileOutputStream out = new FileOutputStream(new File(logs, "left" + i + ".copy"))) {
                out.write("left\n".getBytes());
            }
        }
        StatisticsLog log = StatisticsLog.getInstance();
        try {
            Context context = RuntimeEnvironment.getApplication();
            // Fixes ANDROID_ID so the uploaded JSON's deviceId can be checked as "device-1".
            Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
            TSLogConfig config = new TSLogConfig.Builder().setFilePath(logs.getPath()).setShouldUpload(true)
                    .setLogServerUrl(server.getUrl()).build();
            log.init(context, config);
            log.writeLog("first");
            log.writeLog("second");
            // The lines stay in the buffer: a write re-runs init, which flushes, only on a new day.
            Thread.sleep(300);
            // length() is 0 for a missing file as well, so this shows only that nothing has been
            // flushed yet.
            assertEquals(0, new File(logs, config.fileName + "_StatisticsLog.txt").length());
            // Forces the flush and, with upload on, the copy and post of the log file.
            log.updateLogNow();

            // Each uploaded line is one JSON object carrying content, logType 1, deviceId, os
            // "android" and a positive timestamp, in the order the lines were written.
            String[] lines = uploaded(received).split("\n");
            assertEquals(2, lines.length);
            JSONObject first = new JSONObject(lines[0]);
            assertEquals("first", first.getString("content"));
            assertEquals(1, first.getInt("logType"));
            assertEquals("device-1", first.getString("deviceId"));
            assertEquals("android", first.getString("os"));
            assertTrue(first.getLong("timestamp") > 0);
            assertEquals("second", new JSONObject(lines[1]).getString("content"));
            // Copies disappear only after their upload has been answered, so this waits up to
            // about 5 seconds for all six to go.
            for (int i = 0; i < 100 && copies(logs) > 0; i++) {
                Thread.sleep(50);
            }
            assertEquals(0, copies(logs));
            assertEquals(6, received.listFiles().length);
            // Every file still in the folder, including the live log file, must be empty after the
            // upload.
            for (File file : logs.listFiles()) {
                assertEquals(file.getName(), 0, file.length());
            }
        } finally {
            // Runs even when an assertion fails, so neither the pipeline thread nor the server's
            // port outlives the test.
            release(log);
            server.stop();
        }
    }

    /** Waits until the released log's pipeline has ended, so the next test's init is not undone. */
    private static void release(StatisticsLog log) throws InterruptedException {
        log.release();
        // Threads are matched by name across the whole JVM; when no thread has that name, nothing
        // is waited for.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("Live_Analysis".equals(thread.getName())) {
                thread.join();
            }
        }
    }

    /**
     * Skips the five 5-byte "left\n" bodies by taking the first saved file longer than that. It
     * then waits until that file holds "second", because the server may still be copying the body.
     */
    private static String uploaded(File received) throws Exception {
        for (int i = 0; i < 100; i++) {
            for (File file : received.listFiles()) {
                if (file.length() > "left\n".length()) {
                    return FileLogImplTest.waitForContent(file, "second");
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("nothing uploaded");
    }

    /**
     * Counts names containing ".copy" anywhere, not only as a suffix.
     */
    private static int copies(File logs) {
        int count = 0;
        for (File file : logs.listFiles()) {
            count += file.getName().contains(".copy") ? 1 : 0;
        }
        return count;
    }

    /**
     * With upload off and a custom name "stats", each updateLogNow appends to
     * stats_StatisticsLog.txt rather than replacing it, and no ".copy" file is left behind.
     */
    @Test
    public void customNamedLogIsKeptWhenUploadIsOff() throws Exception {
        File logs = folder.newFolder("kept");
        StatisticsLog log = StatisticsLog.getInstance();
        try {
            log.init(RuntimeEnvironment.getApplication(),
                    new TSLogConfig.Builder().setFilePath(logs.getPath()).setFileName("stats").build());
            log.writeLog("first");
            log.updateLogNow();
            log.writeLog("second");
            log.updateLogNow();

            String content = FileLogImplTest.waitForContent(new File(logs, "stats_StatisticsLog.txt"), "second");
            assertTrue(content.contains("first"));
            assertEquals(0, copies(logs));
        } finally {
            release(log);
        }
    }

    @Test
    public void pendingUploadIsSentOnceAndCancelledAfterTimeout() throws Exception {
        File file = folder.newFile("pending.copy");
        // The ServerSocket is never accept()ed, so the connection completes but gets no answer,
        // and the upload stays pending until it is cancelled.
        try (FileOutputStream out = new FileOutputStream(file); ServerSocket silent = new ServerSocket(0)) {
            out.write("line\n".getBytes());
            String url = "http://127.0.0.1:" + silent.getLocalPort() + "/log";
            UploadLog.clearQueue();
            UploadLog.updateLocalLogFile(url, file);
            UploadLog.updateLocalLogFile(url, file);
            // Queuing the same file twice leaves one entry and one running call, because entries
            // are keyed by file name.
            assertEquals(1, UploadLog.upFileList.size());
            assertEquals(1, callsTagged(file.getName()));
            // Before TIME_OUT has passed, checkCancelRequest leaves the entry in place.
            UploadLog.checkCancelRequest();
            assertTrue(UploadLog.upFileList.contains(file.getName()));

            // Backdating the start time by TIME_OUT + 1 ms makes the entry overdue, so the next
            // checkCancelRequest cancels the call and frees the name.
            UploadLog.timeOutMap.put(file.getName(), System.currentTimeMillis() - UploadLog.TIME_OUT - 1);
            for (int i = 0; i < 100 && UploadLog.upFileList.contains(file.getName()); i++) {
                UploadLog.checkCancelRequest();
                Thread.sleep(20);
            }
            assertFalse(UploadLog.upFileList.contains(file.getName()));
            // Cancelling removes only the queue entry; the file on disk is kept.
            assertTrue(file.exists());

            // Waits for the cancelled call to leave the dispatcher's running calls before queuing
            // the same name again.
            for (int i = 0; i < 100 && callsTagged(file.getName()) > 0; i++) {
                Thread.sleep(20);
            }
            UploadLog.updateLocalLogFile(url, file);
            assertTrue(UploadLog.upFileList.contains(file.getName()));
            UploadLog.clearQueue();
            assertTrue(UploadLog.upFileList.isEmpty());
            assertTrue(UploadLog.timeOutMap.isEmpty());
        }
    }

    /**
     * Counts the calls running on UploadLogHttpUtils' shared client whose request tag equals the
     * file name, which is how postFile labels an upload (see OkhttpUtilsTest).
     */
    private static int callsTagged(String name) {
        int count = 0;
        for (Call call : UploadLogHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCalls()) {
            count += name.equals(call.request().tag()) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void failedUploadFreesTheNameAndKeepsTheFile() throws Exception {
        File file = folder.newFile("failed.copy");
        int closedPort;
        // Binding port 0 and closing the socket at once leaves a port nothing listens on, so the
        // upload fails fast with a refused connection.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        UploadLog.clearQueue();
        UploadLog.updateLocalLogFile("http://127.0.0.1:" + closedPort + "/log", file);
        for (int i = 0; i < 100 && UploadLog.upFileList.contains(file.getName()); i++) {
            Thread.sleep(50);
        }
        // A failed upload frees the name so it can be queued again, and does not delete the file.
        assertFalse(UploadLog.upFileList.contains(file.getName()));
        assertTrue(file.exists());
    }
}
