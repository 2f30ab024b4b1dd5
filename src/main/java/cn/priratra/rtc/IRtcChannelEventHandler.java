package cn.priratra.rtc;

/**
 * Describe the channel events interface. It is handed to native code with the channel.
 */
public class IRtcChannelEventHandler {
}
