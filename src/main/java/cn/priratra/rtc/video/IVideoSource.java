/*
 * Contract for an app-supplied video source driven from native code. Initialization hands it an
 * IVideoFrameConsumer to push frames or packets into, then start and stop bracket capture and
 * dispose ends its life. onStart reports success as 0, unlike the boolean callbacks.
 */
package cn.priratra.rtc.video;

import cn.priratra.rtc.annotation.CalledByNative;

/**
 * 视频Source接口，内部采集数据，外部消费
 */
public interface IVideoSource {
    /**
     * VideoSource初始化
     *
     * @param consumer VideoFrameConsumer，传入后内部调用consumeVideoData或者consumeVideoPacket进行视频数据消费
     * @return 执行结果，true为成功，否则失败
     */
    @CalledByNative
     boolean onInitialize(IVideoFrameConsumer consumer);

    /**
     * Receives a separate consumer for the low stream and returns the same true-on-success result
     * as onInitialize.
     */
    @CalledByNative
     boolean onLowStreamReady(IVideoFrameConsumer consumer);

    /**
     * VideoSource销毁
     */
    @CalledByNative
    void onDispose();

    /**
     * VideoSource启动，内部需开启视频数据采集线程
     *
     * @return 执行结果，0为成功，其他失败
     */
    @CalledByNative
    int onStart();

    /**
     * VideoSource停止，内部需停止视频数据采集
     */
    @CalledByNative
    void onStop();

    /**
     * 设备是否支持视频关键帧请求
     */
    @CalledByNative
    boolean isKeyFrameRequestSupported();

    /**
     * 请求关键帧
     */
    @CalledByNative
    boolean requestKeyFrame();
}
