/*
 * Exercises TSRtcEngineImpl under Robolectric and reads what reached the native side through
 * ShadowTSRtcEngineJniApi.getEngine(). Each test gets a fresh engine from setUp and calls
 * destroyAll in tearDown. The cases cover frames flowing from a source to the sink and to the GL
 * renderer during preview, and frames being dropped before the surface exists and after
 * stopPreview. They also cover first-frame reports, encoder-size rounding on harmony and argument
 * checks. The rest covers probe, audio, speaker and log calls passing through, and the state after
 * destroyAll.
 */
package cn.priratra.rtc.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import cn.priratra.rtc.IRtcChannelEventHandler;
import cn.priratra.rtc.RtcEngineContext;
import cn.priratra.rtc.audio.AudioSourceConfig;
import cn.priratra.rtc.gl.GLFrameRenderer;
import cn.priratra.rtc.stubs.ShadowTSRtcEngineJniApi;
import cn.priratra.rtc.utils.Constant;
import cn.priratra.rtc.video.GLFrameSurfaceView;
import cn.priratra.rtc.video.IVideoFrameConsumer;
import cn.priratra.rtc.video.IVideoSink;
import cn.priratra.rtc.video.IVideoSource;
import cn.priratra.rtc.video.VideoEncoderConfiguration;
import cn.priratra.rtc.video.bean.VideoCanvas;
import cn.priratra.rtc.video.bean.VideoSinkConfig;

import com.huawei.system.BuildEx;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TSRtcEngineImplTest {

    private Context context;
    private TSRtcEngineImpl engine;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        RtcEngineContext engineContext = new RtcEngineContext();
        engineContext.context = context;
        engine = new TSRtcEngineImpl(engineContext);
    }

    @After
    public void tearDown() {
        // Also runs after a test that already called destroyAll, so a second destroyAll must not
        // fail.
        engine.destroyAll();
    }

    /** A source that keeps the consumers it is handed. */
    static class Source implements IVideoSource {
        /**
         * consumer comes from onInitialize and lowConsumer from onLowStreamReady; the tests push
         * frames through consumer only.
         */
        IVideoFrameConsumer consumer;
        IVideoFrameConsumer lowConsumer;

        @Override public boolean onInitialize(IVideoFrameConsumer consumer) { this.consumer = consumer; return true; }
        @Override public boolean onLowStreamReady(IVideoFrameConsumer consumer) { lowConsumer = consumer; return true; }
        @Override public void onDispose() { }
        @Override public int onStart() { return 0; }
        @Override public void onStop() { }
        @Override public boolean isKeyFrameRequestSupported() { return false; }
        @Override public boolean requestKeyFrame() { return false; }
    }

    /** A sink that counts frames and packets. */
    static class Sink implements IVideoSink {
        /**
         * One instance, returned by every getSinkConfig call.
         */
        final VideoSinkConfig config = new VideoSinkConfig();
        int frames;
        int packets;

        @Override public boolean onInitialize() { return true; }
        @Override public boolean onStart() { return true; }
        @Override public void onStop() { }
        @Override public void onDispose() { }
        @Override public VideoSinkConfig getSinkConfig() { return config; }
        @Override public void consumeVideoData(byte[] data, int type, int width, int height, long timestamp) { frames++; }
        @Override public void consumeVideoPacket(byte[] data, int type, int streamType, boolean keyFrame, long timestamp) { packets++; }
        /**
         * Both packet overloads increase the count, so packets with and without the extra fps
         * argument are both seen.
         */
        @Override public void consumeVideoPacket(byte[] data, int type, int streamType, boolean keyFrame, int fps, long timestamp) { packets++; }
    }

    /**
     * I420 size is full luma plus two chroma planes rounded up. For example, 6x4 gives 24 + 2 * 3
     * * 2 = 36 bytes and 5x3 gives 15 + 2 * 3 * 2 = 27.
     */
    private static byte[] i420(int width, int height) {
        return new byte[width * height + 2 * ((width + 1) / 2) * ((height + 1) / 2)];
    }

    @Test
    public void previewPushesFramesToSinkAndRenderer() {
        GLFrameSurfaceView view = new GLFrameSurfaceView(context);
        GLFrameRenderer renderer = view.getRender();
        // The surface is created before any frame, since the engine drops frames until then, as
        // the next test checks.
        renderer.onSurfaceCreated(null, null);
        Source source = new Source();
        Sink sink = new Sink();

        assertEquals(0, engine.setVideoEncoderConfiguration(VideoEncoderConfiguration.VD_640x360));
        // The encoder size arrives on the native side as a width, height array.
        assertEquals(640, ShadowTSRtcEngineJniApi.getEngine().encoderConfiguration[0]);
        assertEquals(360, ShadowTSRtcEngineJniApi.getEngine().encoderConfiguration[1]);
        assertEquals(0, engine.setupLocalVideo(new VideoCanvas(view, Constant.RENDER_MODE_FIT, Constant.VIDEO_MIRROR_MODE_AUTO)));
        assertEquals(0, engine.setLocalVideoSource(source, 0));
        assertEquals(0, engine.setLocalVideoSink(sink));
        assertEquals(0, engine.startPreview());

        // After each frame the renderer holds that frame's size: width 4 after the 4x2 frame, then
        // 6x4.
        source.consumer.consumeVideoData(i420(4, 2), 0, 4, 2, 1);
        assertEquals(4, renderer.getWidth());
        source.consumer.consumeVideoData(i420(6, 4), 0, 6, 4, 2);
        assertEquals(2, sink.frames);
        assertEquals(6, renderer.getWidth());
        assertEquals(4, renderer.getHeight());
        // One packet goes through each consumeVideoPacket overload; the second passes 15 before
        // its timestamp.
        source.consumer.consumeVideoPacket(new byte[8], 8, 0, true, 4);
        source.consumer.consumeVideoPacket(new byte[8], 8, 0, false, 15, 5);
        assertEquals(2, sink.packets);

        // setMetaInfo is accepted while previewing, and the same call answers false after
        // stopPreview.
        assertTrue(source.consumer.setMetaInfo(15, 800, 6, 4, 0));

        // After stopPreview nothing more reaches the sink, so frames and packets both stay at 2.
        assertEquals(0, engine.stopPreview());
        source.consumer.consumeVideoData(i420(6, 4), 0, 6, 4, 3);
        source.consumer.consumeVideoPacket(new byte[8], 8, 0, true, 6);
        assertEquals(2, sink.frames);
        assertEquals(2, sink.packets);
        assertFalse(source.consumer.setMetaInfo(15, 800, 6, 4, 0));
    }

    @Test
    public void framesBeforeTheSurfaceAreDroppedAndTheFirstFrameIsReportedOnce() {
        GLFrameSurfaceView view = new GLFrameSurfaceView(context);
        Source source = new Source();
        engine.setupLocalVideo(new VideoCanvas(view, 0, -1));
        engine.setLocalVideoSource(source, 0);
        engine.startPreview();

        // Before onSurfaceCreated the frame is dropped: the renderer width stays 0 and no first
        // frame is reported.
        source.consumer.consumeVideoData(i420(4, 2), 0, 4, 2, 1);
        assertEquals(0, view.getRender().getWidth());
        assertNull(ShadowTSRtcEngineJniApi.getEngine().firstFrame);

        view.getRender().onSurfaceCreated(null, null);
        // The first frame after the surface exists, 6x4, is the one reported. The later 4x2 frame
        // still reaches the renderer but does not replace the report.
        source.consumer.consumeVideoData(i420(6, 4), 0, 6, 4, 2);
        source.consumer.consumeVideoData(i420(4, 2), 0, 4, 2, 3);
        assertEquals("6x4", ShadowTSRtcEngineJniApi.getEngine().firstFrame);
        assertEquals(4, view.getRender().getWidth());

        // Setting the view up again hands the player a new sink handle, which reports afresh.
        engine.setupLocalVideo(new VideoCanvas(view, 0, -1));
        source.consumer.consumeVideoData(i420(8, 2), 0, 8, 2, 4);
        assertEquals("8x2", ShadowTSRtcEngineJniApi.getEngine().firstFrame);
    }

    @Test
    public void harmonyRoundsTheEncoderSizeUpToMultiplesOf16() {
        // 1281 is not a multiple of 16, so on harmony it rounds up to 1296 = 81 * 16, while 720 =
        // 45 * 16 stays. The call changes the passed object itself.
        VideoEncoderConfiguration harmony = new VideoEncoderConfiguration(1281, 720);
        // Setting BuildEx.osBrand makes the engine treat the system as harmony. It is reset in
        // finally so later tests see another system.
        BuildEx.osBrand = "harmony";
        try {
            assertEquals(0, engine.setVideoEncoderConfiguration(harmony));
        } finally {
            BuildEx.osBrand = null;
        }
        assertEquals(1296, harmony.width);
        assertEquals(720, harmony.height);

        VideoEncoderConfiguration other = new VideoEncoderConfiguration(1281, 720);
        // Without the brand set, the same 1281 width is left alone.
        engine.setVideoEncoderConfiguration(other);
        assertEquals(1281, other.width);
    }

    @Test
    public void invalidArgumentsAreRefused() {
        assertEquals(Constant.ERR_INVALID_ARGUMENT, engine.startLastmileProbeTest(null));
        assertEquals(Constant.ERR_INVALID_ARGUMENT, engine.setupLocalVideo(null));
        assertEquals(Constant.ERR_INVALID_ARGUMENT, engine.setVideoEncoderConfiguration(null));
        assertEquals(Constant.ERR_INVALID_ARGUMENT, engine.setLocalVideoSink(null));
        assertEquals(Constant.ERR_INVALID_ARGUMENT, engine.setLocalRenderMode(-1, 0));
        assertEquals(Constant.ERR_INVALID_ARGUMENT, engine.setLocalRenderMode(0, -1));
        assertEquals(Constant.ERR_INVALID_ARGUMENT, engine.setAudioProfile(-1, 0));
        assertEquals(Constant.ERR_INVALID_ARGUMENT, engine.setAudioProfile(0, -1));
        assertEquals(Constant.ERR_INVALID_ARGUMENT, engine.enableAudioVolumeIndication(-1, 0, false));
        assertEquals(Constant.ERR_INVALID_ARGUMENT, engine.enableAudioVolumeIndication(0, -1, false));
        assertEquals(Constant.ERR_INVALID_ARGUMENT, engine.setLogFile(""));
        assertEquals(Constant.ERR_INVALID_ARGUMENT, engine.setLogFile(null));
        IRtcChannelEventHandler handler = new IRtcChannelEventHandler();
        // createChannel reports bad arguments by throwing NullPointerException, even for an empty
        // id.
        assertCreateChannelThrows(() -> engine.createChannel(0, "room", null));
        assertCreateChannelThrows(() -> engine.createChannel(0, null, handler));
        assertCreateChannelThrows(() -> engine.createChannel(0, "", handler));
    }

    /**
     * fail() throws AssertionError, which the NullPointerException catch does not catch, so a call
     * that returns normally fails the test.
     */
    private static void assertCreateChannelThrows(Runnable create) {
        try {
            create.run();
            fail();
        } catch (NullPointerException expected) {
        }
    }

    @Test
    public void probeAudioSpeakerAndLogCallsReachTheEngine() throws Exception {
        ShadowTSRtcEngineJniApi.Engine live = ShadowTSRtcEngineJniApi.getEngine();
        LastmileProbeConfig probe = new LastmileProbeConfig();
        assertEquals(0, engine.startLastmileProbeTest(probe));
        // The same probe object reaches the native side, and stopLastmileProbeTest removes it.
        assertSame(probe, live.settings.get("lastmileProbeTest"));
        assertEquals(0, engine.stopLastmileProbeTest());
        assertNull(live.settings.get("lastmileProbeTest"));

        AudioSourceConfig audio = new AudioSourceConfig();
        // A null audio source is accepted when a config is given, and the config object is passed
        // on unchanged.
        assertEquals(0, engine.setLocalAudioSource(null, audio));
        assertSame(audio, live.audioSourceConfig);
        assertEquals(0, engine.enableLocalAudio(true));
        assertEquals(0, engine.setAudioProfile(1, 2));
        // The profile and scenario arrive in argument order, as do interval, smooth and report_vad
        // for volume indication.
        assertEquals(Arrays.asList(1, 2), live.settings.get("audioProfile"));
        assertEquals(0, engine.muteLocalAudioStream(true));
        assertEquals(0, engine.enableAudioVolumeIndication(200, 3, true));
        assertEquals(Arrays.asList(200, 3, true), live.settings.get("audioVolumeIndication"));

        assertEquals(0, engine.setEnableSpeakerphone(true));
        assertTrue(engine.isSpeakerphoneEnabled());
        engine.setEnableSpeakerphone(false);
        assertFalse(engine.isSpeakerphoneEnabled());

        File log = File.createTempFile("engine", ".log");
        log.deleteOnExit();
        // The file is read right after getErrorDescription returns, so that call's log line must
        // already be written by then.
        assertEquals(0, engine.setLogFile(log.getPath()));
        assertEquals("ERR_INVALID_ARGUMENT", engine.getErrorDescription(Constant.ERR_INVALID_ARGUMENT));
        assertTrue(new String(Files.readAllBytes(log.toPath())).contains("getErrorDescription -2"));
    }

    @Test
    public void callsAnswerZeroUntilDestroyThenCreateChannelGivesNull() {
        IRtcChannelEventHandler handler = new IRtcChannelEventHandler();
        // Before destroyAll a channel is returned and calls answer 0. Afterwards createChannel
        // gives null and other calls answer ERR_NOT_INITIALIZED.
        assertNotNull(engine.createChannel(0, "room", handler));
        assertEquals(0, engine.enableLocalVideo(true));
        engine.destroyAll();
        assertNull(engine.createChannel(0, "room", handler));
        assertEquals(Constant.ERR_NOT_INITIALIZED, engine.enableLocalVideo(true));
    }
}
