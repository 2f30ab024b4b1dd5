package cn.priratra.rtc.stream;

import cn.priratra.rtc.annotation.CalledByNative;

/**
 * Describe the stream events interface.
 */
public class IRtcStreamEventHandler {

    /** Occurs when the publish state changes.
     * @param rtcStream The {@link IRtcStream}.
     * @param state The publish state.
     * @param error The error code.
     * @param elapsed The elapsed time.
     */
    @CalledByNative
    public void onVideoPublishStateChanged(IRtcStream rtcStream, int state, int error, int elapsed) {
    }

    /**
     * Occurs when the local video state & error changes.
     * @param state The local video state.
     * @param error The error code.
     */
    @CalledByNative
    public void onLocalVideoStateChanged(IRtcStream rtcStream, int state, int error, int elapsed) {
    }

    /**
     * Occurs when the first frame of the local stream is published.
     *
     * @param elapsed of The time
     */
    @CalledByNative
    public void onFirstVideoFramePublished(IRtcStream rtcStream, int elapsed) {
    }

    /**
     * Occurs when the video size changes.
     * @param width of The size width
     * @param height of The size height
     */
    @CalledByNative
    public void onVideoSizeChanged(IRtcStream rtcStream, int width, int height) {
    }

    /**
     * Occurs when the bitrate of current local stream is changed automatically.
     * @param newBitrate The predicted bitrate of SDK.
     * @param isLowVideo Whether the change applies to the low video stream.
     */
    @CalledByNative
    public void onPredictedBitrateChanged(IRtcStream rtcStream, int newBitrate, boolean isLowVideo) {
    }


}
