package cn.priratra.rtc.stream;

import cn.priratra.rtc.video.VideoEncoderConfiguration;

/**
 * RtcStream class, including <code>RtcStream</code> manage method.
 */

public abstract class IRtcStream {

    /**
     * Stops or resumes sending the local video stream.
     * @param mute Whether to stop sending the Video stream:
     *             - `true`: stops sending the Video stream.
     *             - `false`: continues to send the Video stream.
     *
     * @return int <br>CODE_SUCCESS: succeed.
     *             CODE_FAILED: fail.
     */
    public abstract int muteVideoStream(boolean mute);

    /**
     * Enables dual-stream mode.
     * @param enabled Whether to enable dual-stream mode:
     * true: Enable dual-stream mode.
     * false:Disable dual-stream mode.
     * @return  int <br>CODE_SUCCESS: succeed.
     *              CODE_FAILED: fail.
     */
    public abstract int enableDualStreamMode(boolean enabled);

    /**
     * Configures the local video stream.
     * @param configuration See {@link VideoEncoderConfiguration}.
     * @return int <br>CODE_SUCCESS: succeed.
     *             CODE_FAILED: fail.
     */
    public abstract int setVideoEncoderConfiguration(VideoEncoderConfiguration configuration);

    /**
     * Publishes local stream
     * @return int <br>CODE_SUCCESS: succeed.
     *             CODE_FAILED: fail.
     */
    public abstract int publish();

    /**
     * Stops publishing the rtcStream.
     * @return int <br>CODE_SUCCESS: succeed.
     *             CODE_FAILED: fail.
     */
    public abstract int unPublish();

    /**
     * Destroy the rtcStream.
     * @return int <br>CODE_SUCCESS: succeed.
     *             CODE_FAILED: fail.
     */
    public abstract int release();

}
