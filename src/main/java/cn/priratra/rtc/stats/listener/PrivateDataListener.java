package cn.priratra.rtc.stats.listener;

import cn.priratra.rtc.annotation.CalledByNative;
import cn.priratra.rtc.stats.PrivateDataEvent;
import cn.priratra.rtc.stats.StreamAttributeEvent;

/**
 * Every method here is called from native code, so names and parameter types must keep matching
 * what the native side invokes.
 */
public interface PrivateDataListener {
    /**
     * Occurs when first parameter Sei frame is received.When the anchor opens bidirectional sei data callback, it will be called once.
     *
     * @param event Private data
     */
    @CalledByNative
    void onVideoTimeStampCallback(PrivateDataEvent event);

    /**
     * Remote stream is online
     *
     * @param event The stream attributes.
     */
    @CalledByNative
    void onVideoStreamOnline(StreamAttributeEvent event);

    /**
     * Remote stream attribute has updated
     *
     * @param event The updated stream attributes.
     */
    @CalledByNative
    void onVideoStreamAttributeUpdate(StreamAttributeEvent event);
}
