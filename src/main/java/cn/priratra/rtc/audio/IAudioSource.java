package cn.priratra.rtc.audio;

/**
 * 音频Source接口，外部传入，交由native消费
 */
public interface IAudioSource {
}
