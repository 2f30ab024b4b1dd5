package cn.priratra.rtc.audio;

/**
 * 音频Source配置，随IAudioSource一起交给native
 */
public class AudioSourceConfig {
}
