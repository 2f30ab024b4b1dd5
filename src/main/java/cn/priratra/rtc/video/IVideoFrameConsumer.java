package cn.priratra.rtc.video;

/**
 * 视频数据消费者接口，传入数据消费
 */
public interface IVideoFrameConsumer {
    /**
     * 消费视频数据，传入未编码的YUV数据，大小需交由VideoSource决定
     *
     * @param data      视频数据
     * @param format    视频格式
     * @param width     视频宽度
     * @param height    视频高度
     * @param timestamp 视频时间戳，单位ms
     */
    void consumeVideoData(byte[] data, int format, int width, int height, long timestamp);

    /**
     * 消费视频数据，传入已编码的数据，内部不做编码，数据正确性外部保证
     *
     * @param data      视频数据
     * @param size      数据长度
     * @param keyFrame  是否是关键帧
     * @param timestamp 视频时间戳，单位ms
     */
    void consumeVideoPacket(byte[] data, int size, int packetType, boolean keyFrame, long timestamp);
    /**
     * Overload with an extra int before the timestamp. DefaultVideoFrameConsumer forwards it as a
     * frame rate.
     */
    void consumeVideoPacket(byte[] data, int size, int packetType, boolean keyFrame, int framerate, long timestamp);

    /**
     * The default returns false and applies nothing. DefaultVideoFrameConsumer overrides it to
     * forward to native code.
     */
    default boolean setMetaInfo(int maxFps, int maxBitrate, int width, int height, int stream) {
        return false;
    }
}
