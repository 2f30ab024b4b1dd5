package cn.priratra.rtc.internal;

/**
 * 网络质量探测配置，交给native的startLastmileProbeTest
 */
public class LastmileProbeConfig {
}
