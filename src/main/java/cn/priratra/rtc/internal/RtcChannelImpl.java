/*
 * A channel that holds a native instance handle, 0 until setNativeInstance, and a channel id, null
 * until setChannelId. The handle field is visible to the rest of the internal package.
 */
package cn.priratra.rtc.internal;

import cn.priratra.rtc.IRtcChannel;

/**
 * 频道实现，创建成功后持有房间号和native频道指针
 */
public class RtcChannelImpl extends IRtcChannel {

    /** native频道指针 */
    long mNativeInstance = 0;

    /** 房间号 */
    private String channelId;

    public RtcChannelImpl() {
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setNativeInstance(long nativeInstance) {
        this.mNativeInstance = nativeInstance;
    }
}
