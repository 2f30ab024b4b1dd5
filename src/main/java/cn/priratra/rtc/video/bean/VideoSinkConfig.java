package cn.priratra.rtc.video.bean;

import cn.priratra.rtc.annotation.CalledByNative;

/**
 * With no declared constructor, streamType and pixelFormat stay 0 until assigned, so the native
 * getters read 0.
 */
public class VideoSinkConfig {

    /**
     * 流类型.
     */
    public int streamType;
    /**
     * 像素格式.
     */
    public int pixelFormat;

    /**
     * Gets stream type.
     *
     * @return the stream type
     */
    @CalledByNative
    public int getStreamType() {
        return streamType;
    }

    /**
     * Gets pixel format.
     *
     * @return the pixel format
     */
    @CalledByNative
    public int getPixelFormat() {
        return pixelFormat;
    }

}
