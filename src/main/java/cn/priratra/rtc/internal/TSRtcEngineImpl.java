/*
 * Implements the RtcEngine API by forwarding each call to a static native method in
 * TSRtcEngineJniApi, passing the engine handle held in mNativeInstance. When the class is
 * initialized it loads the two native libraries. The constructor then records the Android context
 * and gets the handle from nativeInit, and destroyAll tears the native engine down and zeroes the
 * handle. Several methods reject null, empty or negative arguments with
 * Constant.ERR_INVALID_ARGUMENT before any native call. createChannel builds a RtcChannelImpl,
 * passes it to native code, and stores the returned channel handle and id on it.
 */
package cn.priratra.rtc.internal;

import android.content.Context;
import android.util.Log;

import cn.priratra.rtc.IRtcChannel;
import cn.priratra.rtc.IRtcChannelEventHandler;
import cn.priratra.rtc.RtcEngine;
import cn.priratra.rtc.RtcEngineContext;
import cn.priratra.rtc.audio.AudioSourceConfig;
import cn.priratra.rtc.audio.IAudioSource;
import cn.priratra.rtc.utils.Constant;
import cn.priratra.rtc.utils.SystemUtils;
import cn.priratra.rtc.video.IVideoSink;
import cn.priratra.rtc.video.IVideoSource;
import cn.priratra.rtc.video.VideoEncoderConfiguration;
import cn.priratra.rtc.video.bean.VideoCanvas;

/**
 * 具体的RTC实现
 */

public class TSRtcEngineImpl extends RtcEngine {

    /**
     * Handle returned by nativeInit and passed to every per-engine native call; volatile so a
     * reset to 0 by destroyAll is seen by other threads.
     */
    private volatile long mNativeInstance = 0;
    /**
     * Static, so it is shared by every instance, and each new engine overwrites the context left
     * by the previous one.
     */
    public static Context mContext;

    static {
        // Runs once at class initialization, before the constructor can call nativeInit;
        // captureUtilsJni is loaded ahead of ts-rtc-sdk.
        System.loadLibrary("captureUtilsJni");
        System.loadLibrary("ts-rtc-sdk");
    }

    public TSRtcEngineImpl(RtcEngineContext rtcEngineContext) {
        mContext = rtcEngineContext.context;
        // The whole RtcEngineContext is handed to native code, which returns the handle used by
        // all later calls.
        mNativeInstance = TSRtcEngineJniApi.nativeInit(rtcEngineContext);
    }

    public void destroyAll() {
        // nativeDestroy takes no handle, so the handle is cleared here on the Java side.
        TSRtcEngineJniApi.nativeDestroy();
        mNativeInstance = 0;
    }

    @Override
    public IRtcChannel createChannel(int prefer, String channelId, IRtcChannelEventHandler channelEventHandler) {
        // Same as the four-argument overload, with a null webSocket.
        return createChannel(prefer, channelId, channelEventHandler, null);
    }

    @Override
    public IRtcChannel createChannel(int prefer, String channelId,
                                     IRtcChannelEventHandler channelEventHandler, String webSocket) {
        // An empty channelId is rejected with the same NullPointerException as null. Other methods
        // return -2 instead of throwing.
        if (null == channelId || "".equals(channelId)) {
            throw new NullPointerException("createChannel the param channelId can`t null or empty str");
        }
        if (channelEventHandler == null) {
            throw new NullPointerException("createChannel the param eventHandler can`t null ");
        }
        // The Java channel object is created first so native code can receive it together with the
        // event handler.
        RtcChannelImpl rtcChannel = new RtcChannelImpl();
        long nativeChannel = TSRtcEngineJniApi.nativeCreateChannel
                (mNativeInstance, prefer, channelId, rtcChannel, channelEventHandler, webSocket);
        // Only ERR_NOT_INITIALIZED yields null; any other returned value is stored as the
        // channel's native handle.
        if (nativeChannel == Constant.ERR_NOT_INITIALIZED) {
            return null;
        }
        // rtcChannel.mNativeInstance is logged before setNativeInstance runs, so it shows the
        // value the channel had before assignment.
        Log.e("ProcessDataUtils", "createChannel__________: " + mNativeInstance + "      " + rtcChannel.mNativeInstance+"  nativeChannel="+nativeChannel);

        // The id and the native handle are set only after native creation succeeds.
        rtcChannel.setChannelId(channelId);
        rtcChannel.setNativeInstance(nativeChannel);

        return rtcChannel;
    }

    @Override
    public int startLastmileProbeTest(LastmileProbeConfig config) {
        if (config == null) {
            return Constant.ERR_INVALID_ARGUMENT;
        }
        return TSRtcEngineJniApi.nativeStartLastmileProbeTest(mNativeInstance, config);
    }

    @Override
    public int stopLastmileProbeTest() {
        return TSRtcEngineJniApi.nativeStopLastmileProbeTest(mNativeInstance);
    }

    @Override
    public int enableLocalVideo(boolean enabled) {
        return TSRtcEngineJniApi.nativeEnableLocalVideo(mNativeInstance, enabled);
    }

    @Override
    public int setupLocalVideo(VideoCanvas local) {
        if (local == null) {
            return Constant.ERR_INVALID_ARGUMENT;
        }
        return TSRtcEngineJniApi.nativeSetupLocalVideo(mNativeInstance, local);
    }

    @Override
    public int startPreview() {
        return TSRtcEngineJniApi.nativeStartPreview(mNativeInstance);
    }

    @Override
    public int stopPreview() {
        return TSRtcEngineJniApi.nativeStopPreview(mNativeInstance);
    }

    @Override
    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        if(config == null) {
            return Constant.ERR_INVALID_ARGUMENT;
        }
        // On HarmonyOS width and height are rounded up to a multiple of 16 through a low-four-bit
        // mask, e.g. 360 has remainder 8 and becomes 368, while 720 stays 720; the caller's config
        // object is modified in place.
        if(SystemUtils.isHarmonyOs()){
            final int remainderWidth = config.width & 0x0f;
            final int remainderHeight = config.height & 0x0f;
            config.width = remainderWidth == 0 ? config.width : config.width + (16 - remainderWidth);
            config.height = remainderHeight == 0 ? config.height : config.height + (16 - remainderHeight);
        }
        return TSRtcEngineJniApi.nativeSetVideoEncoderConfiguration(mNativeInstance, config);
    }


    @Override
    public int muteLocalVideoStream(boolean mute) {
        return TSRtcEngineJniApi.nativeMuteLocalVideoStream(mNativeInstance, mute);
    }

    @Override
    public int setLocalVideoSource(IVideoSource videoSource, int streamIndex) {
        return TSRtcEngineJniApi.nativeSetLocalVideoSource(mNativeInstance, videoSource, streamIndex);
    }

    @Override
    public int setLocalAudioSource(IAudioSource iAudioSource, AudioSourceConfig audioSourceConfig) {
        return TSRtcEngineJniApi.nativeSetLocalAudioSource(mNativeInstance, iAudioSource, audioSourceConfig);
    }

    @Override
    public int setLocalVideoSink(IVideoSink iVideoSink) {
        if (iVideoSink == null) {
            return Constant.ERR_INVALID_ARGUMENT;
        }
        return TSRtcEngineJniApi.nativeSetLocalVideoSink(mNativeInstance, iVideoSink);
    }

    @Override
    public int enableDualStreamMode(boolean enabled) {
        return TSRtcEngineJniApi.nativeEnableDualStreamMode(mNativeInstance, enabled);
    }

    @Override
    public int setLocalRenderMode(int renderMode, int mirrorMode) {
        // Only negative modes are rejected here; any upper bound is left to native code.
        if (renderMode < 0 || mirrorMode < 0) {
            return Constant.ERR_INVALID_ARGUMENT;
        }
        return TSRtcEngineJniApi.nativeSetLocalRenderMode(mNativeInstance, renderMode, mirrorMode);
    }

    @Override
    public int switchCamera() {
        return TSRtcEngineJniApi.nativeSwitchCamera(mNativeInstance);
    }

    @Override
    public int enableLocalAudio(boolean enabled) {
        return TSRtcEngineJniApi.nativeEnableLocalAudio(mNativeInstance, enabled);
    }

    @Override
    public int setAudioProfile(int profile, int scenario) {
        if (profile < 0 || scenario < 0) {
            return Constant.ERR_INVALID_ARGUMENT;
        }
        return TSRtcEngineJniApi.nativeSetAudioProfile(mNativeInstance, profile, scenario);
    }

    @Override
    public int muteLocalAudioStream(boolean mute) {
        return TSRtcEngineJniApi.nativeMuteLocalAudioStream(mNativeInstance, mute);
    }

    @Override
    public int enableAudioVolumeIndication(int interval, int smooth, boolean report_vad) {
        // Negative interval or smooth values are rejected; zero is passed through.
        if (interval < 0 || smooth < 0) {
            return Constant.ERR_INVALID_ARGUMENT;
        }
        return TSRtcEngineJniApi.nativeEnableAudioVolumeIndication(mNativeInstance, interval, smooth, report_vad);
    }

    @Override
    public int setDefaultAudioRouteToSpeakerphone(boolean defaultToSpeaker) {
        return TSRtcEngineJniApi.nativeSetDefaultAudioRouteToSpeakerphone(mNativeInstance, defaultToSpeaker);
    }

    @Override
    public int setEnableSpeakerphone(boolean speakerOn) {
        return TSRtcEngineJniApi.nativeSetEnableSpeakerphone(mNativeInstance, speakerOn);
    }

    @Override
    public boolean isSpeakerphoneEnabled() {
        return TSRtcEngineJniApi.nativeIsSpeakerphoneEnabled(mNativeInstance);
    }

    @Override
    public int setLogFile(String filePath) {
        // Both a null path and an empty path give ERR_INVALID_ARGUMENT.
        if (null == filePath || "".equals(filePath)) {
            return Constant.ERR_INVALID_ARGUMENT;
        }
        return TSRtcEngineJniApi.nativeSetLogFile(mNativeInstance, filePath);
    }

    @Override
    public int setLogFilter(int filter) {
        return TSRtcEngineJniApi.nativeSetLogFilter(mNativeInstance, filter);
    }

    @Override
    public int setLogFileSize(int fileSizeInKBytes) {
        return TSRtcEngineJniApi.nativeSetLogFileSize(mNativeInstance, fileSizeInKBytes);
    }

    @Override
    public String getErrorDescription(int code) {
        return TSRtcEngineJniApi.nativeGetErrorDescription(mNativeInstance, code);
    }

    @Override
    public int enableBitratePrediction(boolean enableDownlinkAdjust, boolean enableUplinkAdjust) {
        return TSRtcEngineJniApi.nativeEnableBitratePrediction(mNativeInstance, enableDownlinkAdjust, enableUplinkAdjust);
    }
}
