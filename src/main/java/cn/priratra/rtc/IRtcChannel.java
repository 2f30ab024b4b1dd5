package cn.priratra.rtc;

/**
 * RtcChannel class, returned by {@link RtcEngine#createChannel}.
 */
public abstract class IRtcChannel {
}
