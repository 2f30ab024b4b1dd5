/*
 * Checks three things. TSLog.e lines reach the file named by a TSLogConfig only after
 * FileLogImpl.init has been given that config. init and TSLogConfig.Builder.build reject missing
 * values with NullPointerException. checkFileName and reNewFileName treat a date-like file name
 * differently from a custom one. waitForContent is shared with StatisticsLogTest; it polls because
 * the test does not assume a line is on disk when the logging call returns.
 */
package cn.priratra.rtc.log;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileLogImplTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Polls up to 100 times 50 ms apart (about 5 seconds), rereading the whole file as UTF-8 each
     * time, and returns the content once it contains the expected text. A file that does not exist
     * yet counts as not written; after the last try it fails with an AssertionError.
     */
    static String waitForContent(File file, String expected) throws Exception {
        for (int i = 0; i < 100; i++) {
            if (file.exists()) {
                String content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                if (content.contains(expected)) {
                    return content;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError(expected + " never reached " + file);
    }

    @Test
    public void tsLogErrorReachesTheLogFileOnlyAfterInit() throws Exception {
        // Logged before init in this test, so the final assertion shows that such a line is not
        // held and written into the file once init runs.
        TSLog.e("sdk", "before init");
        TSLogConfig config = new TSLogConfig.Builder().setFilePath(folder.getRoot().getPath()).setFileName("sdk").build();
        FileLogImpl.getInstance().init(config);
        TSLog.e("sdk", "camera failed");

        // The file name gets ".txt" appended to the configured name, and each line has the form
        // "E/tag: message": level letter, slash, tag, colon.
        String content = waitForContent(new File(folder.getRoot(), "sdk.txt"), "E/sdk: camera failed");
        assertFalse(content.contains("before init"));
    }

    @Test(expected = NullPointerException.class)
    public void initRefusesNullConfig() {
        FileLogImpl.getInstance().init(null);
    }

    @Test
    public void builderNeedsPathAndAServerUrlWhenUploading() {
        // An empty builder fails for lack of a file path, and uploading without a server URL
        // fails. An empty URL string is accepted, so the check is on a missing URL, not an empty
        // one.
        assertThrows(() -> new TSLogConfig.Builder().build());
        assertThrows(() -> new TSLogConfig.Builder().setFilePath("logs").setShouldUpload(true).build());
        new TSLogConfig.Builder().setFilePath("logs").setShouldUpload(true).setLogServerUrl("").build();
    }

    /**
     * Passes only when the runnable throws NullPointerException; any other exception propagates,
     * and a normal return fails the test.
     */
    private static void assertThrows(Runnable build) {
        try {
            build.run();
        } catch (NullPointerException expected) {
            return;
        }
        throw new AssertionError("no NullPointerException");
    }

    @Test
    public void onlyDateNamedFilesAreRenewed() {
        // "2020_01_01" matches the day pattern, so isDay is true; checkFileName replaces it with a
        // name other than that past date, and the new name is still a day name.
        TSLogConfig dated = new TSLogConfig.Builder().setFilePath("logs").setFileName("2020_01_01").build();
        assertTrue(dated.isDay());
        dated.checkFileName();
        assertFalse("2020_01_01".equals(dated.fileName));
        assertTrue(dated.isDay());

        // A name that is not date-like is left as given by checkFileName.
        TSLogConfig custom = new TSLogConfig.Builder().setFilePath("logs").setFileName("custom").build();
        custom.checkFileName();
        assertTrue("custom".equals(custom.fileName));

        // With no file name, the builder picks a day name; calling reNewFileName on the same day
        // keeps that name.
        TSLogConfig today = new TSLogConfig.Builder().setFilePath("logs").build();
        String name = today.fileName;
        today.reNewFileName();
        assertTrue(name.equals(today.fileName));
        assertTrue(today.isDay());
    }
}
