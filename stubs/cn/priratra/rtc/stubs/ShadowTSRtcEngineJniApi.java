/*
 * Handles for the engine, channels and video sources all come from one counter, but only the live
 * engine's handle is accepted. Every call checks it through live, which also logs the call once
 * setLogFile has named a file; any other handle gets ERR_NOT_INITIALIZED. Plain setters only
 * record their arguments in settings, which later calls read back: startPreview checks
 * enableDualStreamMode, and isSpeakerphoneEnabled checks the speaker settings. startPreview gives
 * the source one consumer per stream and starts the source and sink. stopPreview and nativeDestroy
 * release those consumers, and nativeInit first destroys any engine still live. Private
 * VideoPlayer methods are reached by reflection through call.
 */
package cn.priratra.rtc.stubs;

import android.view.SurfaceView;

import cn.priratra.rtc.IRtcChannelEventHandler;
import cn.priratra.rtc.RtcEngineContext;
import cn.priratra.rtc.audio.AudioSourceConfig;
import cn.priratra.rtc.audio.IAudioSource;
import cn.priratra.rtc.internal.LastmileProbeConfig;
import cn.priratra.rtc.internal.RtcChannelImpl;
import cn.priratra.rtc.internal.TSRtcEngineJniApi;
import cn.priratra.rtc.utils.Constant;
import cn.priratra.rtc.video.DefaultVideoFrameConsumer;
import cn.priratra.rtc.video.GLFrameSurfaceView;
import cn.priratra.rtc.video.IVideoSink;
import cn.priratra.rtc.video.IVideoSource;
import cn.priratra.rtc.video.VideoEncoderConfiguration;
import cn.priratra.rtc.video.VideoPlayer;
import cn.priratra.rtc.video.bean.VideoCanvas;
import cn.priratra.rtc.video.bean.VideoSinkConfig;

import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native engine library (ts-rtc-sdk), which can't be had here: a Robolectric
 * shadow of TSRtcEngineJniApi, registered in robolectric.properties. It keeps one engine's state,
 * as the native engine does, and works from what the SDK hands it; it sends and renders nothing
 * over a network or a GPU.
 */
@Implements(TSRtcEngineJniApi.class)
public class ShadowTSRtcEngineJniApi {

    static final int MAIN_STREAM = 0;
    static final int LOW_STREAM = 1;

    private static long lastHandle;
    /** The live engine, null after nativeDestroy. */
    static Engine engine;
    /** Video source handles handed to DefaultVideoFrameConsumer, while they are live. */
    static final Map<Long, Engine> SOURCES = new ConcurrentHashMap<>();

    /** State of one engine, from nativeInit to nativeDestroy. */
    public static class Engine {
        public final long handle;
        public final RtcEngineContext context;
        /** What the setters were given, by call name. */
        public final Map<String, Object> settings = new HashMap<>();
        public int[] encoderConfiguration;
        public IVideoSource source;
        public int sourceStreamIndex;
        public IVideoSink sink;
        public VideoSinkConfig sinkConfig;
        public IAudioSource audioSource;
        public AudioSourceConfig audioSourceConfig;
        public VideoPlayer player;
        public int[] metaInfo;
        public String firstFrame;
        String logFile;
        final Map<Long, Integer> streams = new HashMap<>();
        final List<DefaultVideoFrameConsumer> consumers = new ArrayList<>();

        Engine(long handle, RtcEngineContext context) {
            this.handle = handle;
            this.context = context;
        }

        /** Appends one line to the engine's own log, once setLogFile named it. */
        synchronized void log(String line) {
            if (logFile == null) {
                return;
            }
            try (FileWriter writer = new FileWriter(logFile, true)) {
                writer.write(System.currentTimeMillis() + " engine " + handle + ": " + line + "\n");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        DefaultVideoFrameConsumer newConsumer(int stream) {
            long sourceHandle = ++lastHandle;
            streams.put(sourceHandle, stream);
            SOURCES.put(sourceHandle, this);
            DefaultVideoFrameConsumer consumer = new DefaultVideoFrameConsumer(sourceHandle);
            consumers.add(consumer);
            return consumer;
        }

        void stop() {
            if (source != null) {
                source.onStop();
            }
            if (sink != null) {
                sink.onStop();
            }
            for (DefaultVideoFrameConsumer consumer : consumers) {
                consumer.onRelease();
            }
            consumers.clear();
            SOURCES.keySet().removeAll(streams.keySet());
            streams.clear();
        }

        /** The sink, when it takes the stream of that source handle. */
        IVideoSink sinkFor(long sourceHandle) {
            int sinkStream = sinkConfig == null ? MAIN_STREAM : sinkConfig.getStreamType();
            return sink != null && streams.get(sourceHandle) == sinkStream ? sink : null;
        }
    }

    /** The live engine, or null. */
    public static Engine getEngine() {
        return engine;
    }

    /** The engine behind a live handle, after logging the call; null for any other handle. */
    static Engine live(long handle, String call) {
        Engine current = engine;
        if (current == null || current.handle != handle) {
            return null;
        }
        current.log(call);
        return current;
    }

    private static int set(long handle, String name, Object... values) {
        Engine current = live(handle, name + " " + Arrays.toString(values));
        if (current == null) {
            return Constant.ERR_NOT_INITIALIZED;
        }
        current.settings.put(name, values.length == 1 ? values[0] : Arrays.asList(values));
        return 0;
    }

    /** Calls a method of the object by name, private ones too, as JNI does. */
    static void call(Object target, String name, Object... args) {
        for (Method method : target.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                try {
                    method.setAccessible(true);
                    method.invoke(target, args);
                    return;
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(name, e);
                }
            }
        }
        throw new IllegalStateException("no method " + name);
    }

    @Implementation
    protected static long nativeInit(RtcEngineContext context) {
        nativeDestroy();
        engine = new Engine(++lastHandle, context);
        return engine.handle;
    }

    @Implementation
    protected static void nativeDestroy() {
        Engine current = engine;
        if (current == null) {
            return;
        }
        current.log("destroy");
        current.stop();
        if (current.source != null) {
            current.source.onDispose();
        }
        if (current.sink != null) {
            current.sink.onDispose();
        }
        if (current.player != null) {
            call(current.player, "destroy");
        }
        engine = null;
    }

    @Implementation
    protected static long nativeCreateChannel(long nativeInstance, int prefer, String channelId, RtcChannelImpl channelJava,
                                              IRtcChannelEventHandler channelEventHandler, String webSocket) {
        if (live(nativeInstance, "createChannel " + channelId) == null) {
            return Constant.ERR_NOT_INITIALIZED;
        }
        return ++lastHandle;
    }

    @Implementation
    protected static int nativeStartLastmileProbeTest(long nativeInstance, LastmileProbeConfig config) {
        return set(nativeInstance, "lastmileProbeTest", config);
    }

    @Implementation
    protected static int nativeStopLastmileProbeTest(long nativeInstance) {
        return set(nativeInstance, "lastmileProbeTest", (Object) null);
    }

    @Implementation
    protected static int nativeEnableLocalVideo(long nativeInstance, boolean enabled) {
        return set(nativeInstance, "enableLocalVideo", enabled);
    }

    @Implementation
    protected static int nativeSetupLocalVideo(long nativeInstance, VideoCanvas local) {
        Engine current = live(nativeInstance, "setupLocalVideo " + local);
        if (current == null) {
            return Constant.ERR_NOT_INITIALIZED;
        }
        SurfaceView view = local.getView();
        if (!(view instanceof GLFrameSurfaceView)) {
            return Constant.ERR_INVALID_ARGUMENT;
        }
        if (current.player == null) {
            current.player = new VideoPlayer();
        }
        call(current.player, "setNativeVideoSink", current.handle);
        call(current.player, "setSurfaceView", view);
        call(current.player, "setVideoRenderMode", local.getRenderMode());
        call(current.player, "setMirrorMode", local.getMirrorMode());
        return 0;
    }

    @Implementation
    protected static int nativeStartPreview(long nativeInstance) {
        Engine current = live(nativeInstance, "startPreview");
        if (current == null) {
            return Constant.ERR_NOT_INITIALIZED;
        }
        int result = 0;
        if (current.source != null) {
            current.source.onInitialize(current.newConsumer(MAIN_STREAM));
            if (Boolean.TRUE.equals(current.settings.get("enableDualStreamMode"))) {
                current.source.onLowStreamReady(current.newConsumer(LOW_STREAM));
            }
            result = current.source.onStart();
        }
        if (current.sink != null) {
            current.sink.onStart();
        }
        return result;
    }

    @Implementation
    protected static int nativeStopPreview(long nativeInstance) {
        Engine current = live(nativeInstance, "stopPreview");
        if (current == null) {
            return Constant.ERR_NOT_INITIALIZED;
        }
        current.stop();
        return 0;
    }

    @Implementation
    protected static int nativeSetVideoEncoderConfiguration(long nativeInstance, VideoEncoderConfiguration config) {
        Engine current = live(nativeInstance, "setVideoEncoderConfiguration " + config.getWidth() + "x" + config.getHeight());
        if (current == null) {
            return Constant.ERR_NOT_INITIALIZED;
        }
        current.encoderConfiguration = new int[]{config.getWidth(), config.getHeight(), config.getFrameRate(),
                config.getMinFrameRate(), config.getBitrate(), config.getMinBitrate(), config.getMirrorMode(),
                config.getOrientationMode(), config.getBitRateMode(), config.getLowWidth(), config.getLowHeight(),
                config.getLowBitrate(), config.getLowFrameRate()};
        return 0;
    }

    @Implementation
    protected static int nativeMuteLocalVideoStream(long nativeInstance, boolean mute) {
        return set(nativeInstance, "muteLocalVideoStream", mute);
    }

    @Implementation
    protected static int nativeEnableDualStreamMode(long nativeInstance, boolean enabled) {
        return set(nativeInstance, "enableDualStreamMode", enabled);
    }

    @Implementation
    protected static int nativeSetLocalRenderMode(long nativeInstance, int renderMode, int mirrorMode) {
        Engine current = live(nativeInstance, "setLocalRenderMode " + renderMode + " " + mirrorMode);
        if (current == null) {
            return Constant.ERR_NOT_INITIALIZED;
        }
        if (current.player != null) {
            call(current.player, "setVideoRenderMode", renderMode);
            call(current.player, "setMirrorMode", mirrorMode);
        }
        return 0;
    }

    @Implementation
    protected static int nativeSwitchCamera(long nativeInstance) {
        Engine current = live(nativeInstance, "switchCamera");
        if (current == null) {
            return Constant.ERR_NOT_INITIALIZED;
        }
        current.settings.put("switchCamera", !Boolean.TRUE.equals(current.settings.get("switchCamera")));
        return 0;
    }

    @Implementation
    protected static int nativeEnableLocalAudio(long nativeInstance, boolean enabled) {
        return set(nativeInstance, "enableLocalAudio", enabled);
    }

    @Implementation
    protected static int nativeSetAudioProfile(long nativeInstance, int profile, int scenario) {
        return set(nativeInstance, "audioProfile", profile, scenario);
    }

    @Implementation
    protected static int nativeMuteLocalAudioStream(long nativeInstance, boolean mute) {
        return set(nativeInstance, "muteLocalAudioStream", mute);
    }

    @Implementation
    protected static int nativeSetLocalVideoSource(long nativeInstance, IVideoSource videoSource, int streamIndex) {
        Engine current = live(nativeInstance, "setLocalVideoSource " + streamIndex);
        if (current == null) {
            return Constant.ERR_NOT_INITIALIZED;
        }
        current.source = videoSource;
        current.sourceStreamIndex = streamIndex;
        return 0;
    }

    @Implementation
    protected static int nativeSetLocalAudioSource(long nativeInstance, IAudioSource iAudioSourceImpl, AudioSourceConfig config) {
        Engine current = live(nativeInstance, "setLocalAudioSource");
        if (current == null) {
            return Constant.ERR_NOT_INITIALIZED;
        }
        current.audioSource = iAudioSourceImpl;
        current.audioSourceConfig = config;
        return 0;
    }

    @Implementation
    protected static int nativeSetLocalVideoSink(long nativeInstance, IVideoSink iVideoSink) {
        Engine current = live(nativeInstance, "setLocalVideoSink");
        if (current == null) {
            return Constant.ERR_NOT_INITIALIZED;
        }
        current.sink = iVideoSink;
        iVideoSink.onInitialize();
        current.sinkConfig = iVideoSink.getSinkConfig();
        return 0;
    }

    @Implementation
    protected static int nativeEnableAudioVolumeIndication(long nativeInstance, int interval, int smooth, boolean report_vad) {
        return set(nativeInstance, "audioVolumeIndication", interval, smooth, report_vad);
    }

    @Implementation
    protected static int nativeSetDefaultAudioRouteToSpeakerphone(long nativeInstance, boolean defaultToSpeaker) {
        return set(nativeInstance, "defaultAudioRouteToSpeakerphone", defaultToSpeaker);
    }

    @Implementation
    protected static int nativeSetEnableSpeakerphone(long nativeInstance, boolean speakerOn) {
        return set(nativeInstance, "enableSpeakerphone", speakerOn);
    }

    @Implementation
    protected static boolean nativeIsSpeakerphoneEnabled(long nativeInstance) {
        Engine current = live(nativeInstance, "isSpeakerphoneEnabled");
        if (current == null) {
            return false;
        }
        Object speakerOn = current.settings.get("enableSpeakerphone");
        if (speakerOn == null) {
            speakerOn = current.settings.get("defaultAudioRouteToSpeakerphone");
        }
        return Boolean.TRUE.equals(speakerOn);
    }

    @Implementation
    protected static int nativeSetLogFile(long nativeInstance, String filePath) {
        Engine current = live(nativeInstance, "setLogFile " + filePath);
        if (current == null) {
            return Constant.ERR_NOT_INITIALIZED;
        }
        current.logFile = filePath;
        current.log("setLogFile " + filePath);
        return 0;
    }

    @Implementation
    protected static int nativeSetLogFilter(long nativeInstance, int filter) {
        return set(nativeInstance, "logFilter", filter);
    }

    @Implementation
    protected static int nativeSetLogFileSize(long nativeInstance, int fileSizeInKBytes) {
        return set(nativeInstance, "logFileSize", fileSizeInKBytes);
    }

    @Implementation
    protected static String nativeGetErrorDescription(long nativeInstance, int code) {
        live(nativeInstance, "getErrorDescription " + code);
        for (Field field : Constant.class.getFields()) {
            try {
                if (field.getType() == int.class && field.getInt(null) == code) {
                    return field.getName();
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return "unknown error " + code;
    }

    @Implementation
    protected static String nativeGetVersion() {
        return "ts-rtc-sdk stand-in 1.0";
    }

    @Implementation
    protected static int nativeEnableBitratePrediction(long nativeInstance, boolean enableDownlinkAdjust, boolean enableUplinkAdjust) {
        return set(nativeInstance, "bitratePrediction", enableDownlinkAdjust, enableUplinkAdjust);
    }
}
