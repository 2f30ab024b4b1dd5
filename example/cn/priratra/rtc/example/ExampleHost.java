/*
 * Runs ExampleApp once under Robolectric with the application context and System.out. It passes a
 * log server that stores uploads in a fresh temporary directory, and ExampleApp polls that same
 * directory. The RenderThread calls the renderer's GL callbacks directly with null GL10 and
 * EGLConfig, which the renderer never reads, and sets a 1080x1920 view size.
 */
package cn.priratra.rtc.example;

import cn.priratra.rtc.gl.GLFrameRenderer;
import cn.priratra.rtc.stubs.LogServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs ExampleApp under Robolectric, the Android host here, with the stand-ins from stubs/: it
 * starts the log server stand-in on 127.0.0.1 and plays GLSurfaceView's GL thread, which does
 * not run here. Run by the README's example command.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    @Test
    public void run() throws Exception {
        File received = Files.createTempDirectory("log-server").toFile();
        LogServer logServer = new LogServer(0, received);
        try {
            new ExampleApp(RuntimeEnvironment.getApplication(), System.out).run(logServer.getUrl(), received,
                    new ExampleApp.RenderThread() {
                        @Override
                        public void surfaceCreated(GLFrameRenderer renderer) {
                            renderer.onSurfaceCreated(null, null);
                            renderer.onSurfaceChanged(null, 1080, 1920);
                        }

                        @Override
                        public void drawFrame(GLFrameRenderer renderer) {
                            renderer.onDrawFrame(null);
                        }
                    });
        } finally {
            // In finally, so the server stops even when run throws.
            logServer.stop();
        }
    }
}
