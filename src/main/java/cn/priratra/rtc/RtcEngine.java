/*
 * TSRtcEngineImpl implements this API, and its tests show how it answers. It returns
 * ERR_INVALID_ARGUMENT for null or negative arguments and ERR_NOT_INITIALIZED after destroyAll.
 * createChannel throws NullPointerException for a null handler or a null or empty id, and returns
 * null once the engine is destroyed.
 */
package cn.priratra.rtc;

import cn.priratra.rtc.audio.AudioSourceConfig;
import cn.priratra.rtc.audio.IAudioSource;
import cn.priratra.rtc.internal.LastmileProbeConfig;
import cn.priratra.rtc.video.IVideoSink;
import cn.priratra.rtc.video.IVideoSource;
import cn.priratra.rtc.video.VideoEncoderConfiguration;
import cn.priratra.rtc.video.bean.VideoCanvas;

/**
 * RtcEngine class, the SDK's main entry. Int results are status codes: 0 means success, and the
 * error codes are in {@link cn.priratra.rtc.utils.Constant}.
 */
public abstract class RtcEngine {

    /**
     * Creates a channel without a webSocket.
     */
    public abstract IRtcChannel createChannel(int prefer, String channelId, IRtcChannelEventHandler channelEventHandler);

    /**
     * Creates a channel.
     * @return the channel, or null when none is made.
     */
    public abstract IRtcChannel createChannel(int prefer, String channelId, IRtcChannelEventHandler channelEventHandler, String webSocket);

    /**
     * The config object is handed on unchanged, so the tests find the same instance on the native
     * side until stopLastmileProbeTest. A null config is refused.
     */
    public abstract int startLastmileProbeTest(LastmileProbeConfig config);

    public abstract int stopLastmileProbeTest();

    public abstract int enableLocalVideo(boolean enabled);

    public abstract int setupLocalVideo(VideoCanvas local);

    public abstract int startPreview();

    public abstract int stopPreview();

    public abstract int setVideoEncoderConfiguration(VideoEncoderConfiguration config);

    public abstract int muteLocalVideoStream(boolean mute);

    public abstract int setLocalVideoSource(IVideoSource videoSource, int streamIndex);

    public abstract int setLocalAudioSource(IAudioSource iAudioSource, AudioSourceConfig audioSourceConfig);

    public abstract int setLocalVideoSink(IVideoSink iVideoSink);

    public abstract int enableDualStreamMode(boolean enabled);

    public abstract int setLocalRenderMode(int renderMode, int mirrorMode);

    public abstract int switchCamera();

    public abstract int enableLocalAudio(boolean enabled);

    public abstract int setAudioProfile(int profile, int scenario);

    public abstract int muteLocalAudioStream(boolean mute);

    public abstract int enableAudioVolumeIndication(int interval, int smooth, boolean report_vad);

    public abstract int setDefaultAudioRouteToSpeakerphone(boolean defaultToSpeaker);

    public abstract int setEnableSpeakerphone(boolean speakerOn);

    /**
     * In TSRtcEngineImpl's tests this follows the last value given to setEnableSpeakerphone, in
     * both directions.
     */
    public abstract boolean isSpeakerphoneEnabled();

    /**
     * A null or empty path is refused. With a valid path the engine writes its own lines there,
     * such as one for each getErrorDescription call.
     */
    public abstract int setLogFile(String filePath);

    public abstract int setLogFilter(int filter);

    public abstract int setLogFileSize(int fileSizeInKBytes);

    public abstract String getErrorDescription(int code);

    public abstract int enableBitratePrediction(boolean enableDownlinkAdjust, boolean enableUplinkAdjust);
}
