/*
 * Plain holder for one user's volume and vad values in a channel, built by the @CalledByNative
 * constructor, which sets every field.
 */
package cn.priratra.rtc.stats;

import cn.priratra.rtc.annotation.CalledByNative;

public class AudioVolumeInfo {
  public String userId;
  public int volume = 0;
  public int vad = 0;
  public String channelId;

  @CalledByNative
  public AudioVolumeInfo(
      String userId, int volume, int vad, String channelId){
    this.userId = userId;
    this.volume = volume;
    this.vad = vad;
    this.channelId = channelId;

  }
}
