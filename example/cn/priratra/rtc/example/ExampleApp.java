/*
 * Runs the engine end to end on an Android Context and prints each call's result to the given
 * stream. It sets the engine log, configures the encoder and binds a GL view. It then pushes five
 * I420-sized frames from a source it holds and reads back what the sink and the renderer saw.
 * After that it creates channels, toggles the speaker, writes the SDK file log and uploads
 * statistics to the given log server, polling the received directory. It ends by showing
 * createChannel after destroyAll.
 */
package cn.priratra.rtc.example;

import android.content.Context;

import cn.priratra.rtc.IRtcChannelEventHandler;
import cn.priratra.rtc.RtcEngineContext;
import cn.priratra.rtc.gl.GLFrameRenderer;
import cn.priratra.rtc.internal.TSRtcEngineImpl;
import cn.priratra.rtc.log.FileLogImpl;
import cn.priratra.rtc.log.StatisticsLog;
import cn.priratra.rtc.log.TSLog;
import cn.priratra.rtc.log.TSLogConfig;
import cn.priratra.rtc.utils.Constant;
import cn.priratra.rtc.video.GLFrameSurfaceView;
import cn.priratra.rtc.video.IVideoFrameConsumer;
import cn.priratra.rtc.video.IVideoSink;
import cn.priratra.rtc.video.IVideoSource;
import cn.priratra.rtc.video.VideoEncoderConfiguration;
import cn.priratra.rtc.video.bean.VideoCanvas;
import cn.priratra.rtc.video.bean.VideoSinkConfig;

import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * What an app does with the SDK, given the app's Context: it prints what each call answered.
 */
public class ExampleApp {

    /** What GLSurfaceView's GL thread does with the renderer on a device. */
    public interface RenderThread {
        /**
         * Called once, after the view exists and before any frame is pushed, because the engine
         * drops frames that arrive before the renderer's surface is created.
         */
        void surfaceCreated(GLFrameRenderer renderer);

        /**
         * Called right after each pushed frame, so the printed renderer size is read after a draw.
         */
        void drawFrame(GLFrameRenderer renderer);
    }

    /** Keeps the consumer that the engine hands it, to push frames through. */
    static class PushSource implements IVideoSource {
        /**
         * Set by onInitialize when the engine takes this source on. run() pushes every frame
         * through it, so it throws NullPointerException if the engine has not called onInitialize
         * by then.
         */
        IVideoFrameConsumer consumer;

        @Override public boolean onInitialize(IVideoFrameConsumer consumer) { this.consumer = consumer; return true; }
        @Override public boolean onLowStreamReady(IVideoFrameConsumer consumer) { return true; }
        @Override public void onDispose() { }
        @Override public int onStart() { return 0; }
        @Override public void onStop() { }
        @Override public boolean isKeyFrameRequestSupported() { return false; }
        @Override public boolean requestKeyFrame() { return false; }
    }

    /** Counts the frames that reach it. */
    static class CountingSink implements IVideoSink {
        int frames;

        @Override public boolean onInitialize() { return true; }
        @Override public boolean onStart() { return true; }
        @Override public void onStop() { }
        @Override public void onDispose() { }
        @Override public VideoSinkConfig getSinkConfig() { return new VideoSinkConfig(); }
        @Override public void consumeVideoData(byte[] data, int type, int width, int height, long timestamp) { frames++; }
        @Override public void consumeVideoPacket(byte[] data, int type, int streamType, boolean keyFrame, long timestamp) { }
    }

    private final Context context;
    private final PrintStream out;

    public ExampleApp(Context context, PrintStream out) {
        this.context = context;
        this.out = out;
    }

    public void run(String logServerUrl, File received, RenderThread renderThread) throws Exception {
        RtcEngineContext engineContext = new RtcEngineContext();
        engineContext.context = context;
        TSRtcEngineImpl engine = new TSRtcEngineImpl(engineContext);
        // Read back right after setLogFile, so read throws if the engine has not created the file
        // by then.
        File engineLog = new File(context.getFilesDir(), "engine.log");
        out.println("setLogFile -> " + engine.setLogFile(engineLog.getPath()));
        out.println("engine log: " + read(engineLog).trim());

        out.println("setVideoEncoderConfiguration(640x360) -> "
                + engine.setVideoEncoderConfiguration(VideoEncoderConfiguration.VD_640x360));
        GLFrameSurfaceView view = new GLFrameSurfaceView(context);
        GLFrameRenderer renderer = view.getRender();
        renderThread.surfaceCreated(renderer);
        out.println("setupLocalVideo -> " + engine.setupLocalVideo(
                new VideoCanvas(view, Constant.RENDER_MODE_FIT, Constant.VIDEO_MIRROR_MODE_AUTO)));
        PushSource source = new PushSource();
        CountingSink sink = new CountingSink();
        out.println("setLocalVideoSource -> " + engine.setLocalVideoSource(source, 0));
        out.println("setLocalVideoSink -> " + engine.setLocalVideoSink(sink));
        out.println("startPreview -> " + engine.startPreview());
        // Three 640x360 frames and then two 320x180 frames, so the printed renderer size shows the
        // switch at the fourth frame.
        int[][] sizes = {{640, 360}, {640, 360}, {640, 360}, {320, 180}, {320, 180}};
        for (int i = 0; i < sizes.length; i++) {
            int width = sizes[i][0];
            int height = sizes[i][1];
            // An I420 frame is width*height luma bytes plus half as much again for the two
            // quarter-size chroma planes. For example, 640x360 gives 230400 * 3 / 2 = 345600 bytes
            // and 320x180 gives 86400. Timestamps step by 66, from 0 to 264.
            source.consumer.consumeVideoData(new byte[width * height * 3 / 2], 0, width, height, i * 66L);
            renderThread.drawFrame(renderer);
            out.println("frame " + width + "x" + height + ": sink counted " + sink.frames
                    + ", renderer frame size " + renderer.getWidth() + "x" + renderer.getHeight());
        }
        // Once preview stops the engine forwards no more frames to the sink, so sink.frames keeps
        // the count the loop reached.
        out.println("stopPreview -> " + engine.stopPreview());

        IRtcChannelEventHandler handler = new IRtcChannelEventHandler();
        out.println("createChannel(example-room) -> " + engine.createChannel(0, "example-room", handler));
        // An empty channel id is refused by throwing NullPointerException, not by returning a
        // code, so it is caught here.
        try {
            engine.createChannel(0, "", handler);
        } catch (NullPointerException e) {
            out.println("createChannel(\"\") refused: " + e.getMessage());
        }

        out.println("setEnableSpeakerphone(true) -> " + engine.setEnableSpeakerphone(true));
        out.println("isSpeakerphoneEnabled -> " + engine.isSpeakerphoneEnabled());
        out.println("getErrorDescription(-2) -> " + engine.getErrorDescription(-2));

        // FileLogImpl is initialised before TSLog.e, because TSLog.e writes its line through this
        // same instance.
        File sdkLogDir = new File(context.getFilesDir(), "sdk_log");
        FileLogImpl.getInstance().init(new TSLogConfig.Builder()
                .setFilePath(sdkLogDir.getPath()).setFileName("sdk").build());
        TSLog.e("ExampleApp", "preview stopped");
        // Read only once the file has content, polling for at most 100 * 50 ms = 5 s.
        out.println("SDK file log: " + waitFor(new File(sdkLogDir, "sdk.txt")).trim());

        StatisticsLog statisticsLog = StatisticsLog.getInstance();
        statisticsLog.init(context, new TSLogConfig.Builder()
                .setFilePath(new File(context.getFilesDir(), "statistics").getPath())
                .setShouldUpload(true).setLogServerUrl(logServerUrl).build());
        statisticsLog.writeLog("{\"event\":\"preview\",\"frames\":" + sink.frames + "}");
        statisticsLog.writeLog("{\"event\":\"channel\",\"id\":\"example-room\"}");
        // After the upload is requested, the received directory is checked every 50 ms, up to 100
        // times, for the first file the log server stored there.
        statisticsLog.updateLogNow();
        File upload = null;
        for (int i = 0; i < 100 && upload == null; i++) {
            File[] files = received.listFiles();
            upload = files.length > 0 ? files[0] : null;
            Thread.sleep(50);
        }
        // If no file appeared, upload is null and an empty body is printed; otherwise waitFor also
        // waits for the file to be non-empty.
        out.println("log server received:\n" + waitFor(upload).trim());
        statisticsLog.release();

        // After destroyAll, createChannel gives null instead of a channel.
        engine.destroyAll();
        out.println("destroyAll, then createChannel(example-room) -> " + engine.createChannel(0, "example-room", handler));
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** The file's content, once something was written to it. */
    private static String waitFor(File file) throws Exception {
        // Polls every 50 ms while the file is null or empty, at most 100 times. A file that stays
        // empty is still read and gives an empty string, and a null file gives one without
        // touching the disk.
        for (int i = 0; i < 100 && (file == null || file.length() == 0); i++) {
            Thread.sleep(50);
        }
        return file == null ? "" : read(file);
    }
}
