/*
 * Declares the JNI entry points behind TSRtcEngineImpl as static native methods. Apart from
 * nativeInit, nativeDestroy and nativeGetVersion, each method takes as its first argument the
 * engine handle that nativeInit returned. Most return an int status, which the Java wrapper passes
 * straight back to its caller. The libraries that implement these methods are loaded in
 * TSRtcEngineImpl's static initializer, so that class must be initialized before any of these
 * methods is called.
 */
package cn.priratra.rtc.internal;

import cn.priratra.rtc.IRtcChannelEventHandler;
import cn.priratra.rtc.RtcEngineContext;
import cn.priratra.rtc.audio.AudioSourceConfig;
import cn.priratra.rtc.audio.IAudioSource;
import cn.priratra.rtc.video.IVideoSink;
import cn.priratra.rtc.video.IVideoSource;
import cn.priratra.rtc.video.VideoEncoderConfiguration;
import cn.priratra.rtc.video.bean.VideoCanvas;

/**
 * Final holder with only static native methods; the Java side keeps no state here.
 */
public final class TSRtcEngineJniApi {

    /**
     *  NativeInit
     * @param context RTCEngine上下文
     * @return native实例指针
     */
    public static native long nativeInit(RtcEngineContext context);

    /**
     * nativeDestroy
     */
    public static native void nativeDestroy();

    /**
     * nativeCreateChannel
     * @param nativeInstance native实例指针
     * @param channelId 房间号
     * @param channelJava RtcChannel
     * @return native频道指针
     */
    public static native long nativeCreateChannel(long nativeInstance, int prefer, String channelId, RtcChannelImpl channelJava, IRtcChannelEventHandler channelEventHandler, String webSocket);

    /**
     * Config null-checking happens in the caller; native code receives the object as is.
     */
    public static native int nativeStartLastmileProbeTest(long nativeInstance, LastmileProbeConfig config);

    public static native int nativeStopLastmileProbeTest(long nativeInstance);

    public static native int nativeEnableLocalVideo(long nativeInstance, boolean enabled);

    public static native int nativeSetupLocalVideo(long nativeInstance, VideoCanvas local);

    public static native int nativeStartPreview(long nativeInstance);

    public static native int nativeStopPreview(long nativeInstance);

    public static native int nativeSetVideoEncoderConfiguration(long nativeInstance, VideoEncoderConfiguration config);

    public static native int nativeMuteLocalVideoStream(long nativeInstance, boolean mute);

    public static native int nativeEnableDualStreamMode(long nativeInstance, boolean enabled);

    public static native int nativeSetLocalRenderMode(long nativeInstance, int renderMode, int mirrorMode);

    public static native int nativeSwitchCamera(long nativeInstance);

    public static native int nativeEnableLocalAudio(long nativeInstance, boolean enabled);

    public static native int nativeSetAudioProfile(long nativeInstance, int profile, int scenario);

    public static native int nativeMuteLocalAudioStream(long nativeInstance, boolean mute);

    /**
     * streamIndex is forwarded unchecked, and videoSource may be null because the caller does not
     * test it.
     */
    public static native int nativeSetLocalVideoSource(long nativeInstance, IVideoSource videoSource, int streamIndex);

    public static native int nativeSetLocalAudioSource(long nativeInstance, IAudioSource iAudioSourceImpl, AudioSourceConfig config);

    public static native int nativeSetLocalVideoSink(long nativeInstance, IVideoSink iVideoSink);

    public static native int nativeEnableAudioVolumeIndication(long nativeInstance, int interval, int smooth, boolean report_vad);

    public static native int nativeSetDefaultAudioRouteToSpeakerphone(long nativeInstance, boolean defaultToSpeaker);

    public static native int nativeSetEnableSpeakerphone(long nativeInstance, boolean speakerOn);

    /**
     * Returns a boolean directly instead of a status code, so it has no error code the caller can
     * test.
     */
    public static native boolean nativeIsSpeakerphoneEnabled(long nativeInstance);

    public static native int nativeSetLogFile(long nativeInstance, String filePath);

    public static native int nativeSetLogFilter(long nativeInstance, int filter);

    public static native int nativeSetLogFileSize(long nativeInstance, int fileSizeInKBytes);

    /**
     * The description text for an error code is produced by native code.
     */
    public static native String nativeGetErrorDescription(long nativeInstance, int code);

    /**
     * Takes no engine handle, so it does not depend on nativeInit having run.
     */
    public static native String nativeGetVersion();

    /**
     * The two flags separately control downlink and uplink adjustment.
     */
    public static native int nativeEnableBitratePrediction(long nativeInstance, boolean enableDownlinkAdjust, boolean enableUplinkAdjust);

}
