package cn.priratra.rtc.video;

import cn.priratra.rtc.annotation.CalledByNative;
import cn.priratra.rtc.video.bean.VideoSinkConfig;

/**
 * 视频Sink接口，外部传入Sink，内部消费数据
 */
public interface IVideoSink extends IVideoFrameConsumer {
    /**
     * VideoSink初始化
     *
     * @return 执行结果，true为成功，否则失败
     */
    @CalledByNative
    boolean onInitialize();

    /**
     * VideoSink启动，用户需处理数据
     *
     * @return 执行结果，true为成功，否则失败
     */
    @CalledByNative
    boolean onStart();

    /**
     * VideoSink停止，用户需停止处理数据
     */
    @CalledByNative
    void onStop();

    /**
     * VideoSink销毁
     */
    @CalledByNative
    void onDispose();

    /**
     * 获取VideoSink的配置，可在onInitialize方法中配置后等待外部获取
     *
     * @return VideoSink配置
     */
    @CalledByNative
    VideoSinkConfig getSinkConfig();

    /**
     * 消费视频数据
     *
     * @param data      视频数据
     * @param format    视频格式
     * @param width     视频宽度
     * @param height    视频高度
     * @param timestamp 视频时间戳，单位ms
     */
    @CalledByNative
    void consumeVideoData(byte[] data, int format, int width, int height, long timestamp);

    /**
     * 消费视频数据
     *
     * @param data      视频数据
     * @param size      数据长度
     * @param keyFrame  是否是关键帧
     * @param timestamp 视频时间戳，单位ms
     */
    @CalledByNative
    void consumeVideoPacket(byte[] data, int size, int packetType, boolean keyFrame, long timestamp);



    /**
     * The default body ignores packets delivered through this overload. A sink that needs the
     * extra int before the timestamp must override it. Within this interface, only the
     * five-argument consumeVideoPacket is marked as called from native code.
     */
    default void consumeVideoPacket(byte[] data, int size, int packetType, boolean keyFrame, int framerate, long timestamp) {
    }

}
