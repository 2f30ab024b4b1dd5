/*
 * Receive statistics for one remote user's audio: quality, transport and jitter-buffer delays,
 * loss rate, channel count, sample rate, bitrate, frozen and active time, frozen rate and publish
 * duration. Every field comes from the single constructor in parameter order, so the 0 defaults
 * never reach readers.
 */
package cn.priratra.rtc.stats;

import cn.priratra.rtc.annotation.CalledByNative;

public class RemoteAudioStats {
  public String userId;
  public int quality = 0;
  public int networkTransportDelay = 0;
  public int jitterBufferDelay = 0;
  public int audioLossRate = 0;
  public int numChannels = 0;
  public int receivedSampleRate = 0;
  public int receivedBitrate = 0;
  public int totalFrozenTime = 0;
  public int frozenRate = 0;
  public int totalActiveTime = 0;
  public int publishDuration = 0;

  /**
   * Eleven int arguments follow userId in the same order as the fields above. The compiler can't
   * tell them apart, so their order is the only thing that routes each value.
   */
  @CalledByNative
  public RemoteAudioStats(
      String userId, int quality, int networkTransportDelay, int jitterBufferDelay,
      int audioLossRate, int numChannels, int receivedSampleRate, int receivedBitrate,
      int totalFrozenTime, int frozenRate, int totalActiveTime, int publishDuration){
    this.userId = userId;
    this.quality = quality;
    this.networkTransportDelay = networkTransportDelay;
    this.jitterBufferDelay = jitterBufferDelay;
    this.audioLossRate = audioLossRate;
    this.numChannels = numChannels;
    this.receivedSampleRate = receivedSampleRate;
    this.receivedBitrate = receivedBitrate;
    this.totalFrozenTime = totalFrozenTime;
    this.frozenRate = frozenRate;
    this.totalActiveTime = totalActiveTime;
    this.publishDuration = publishDuration;
  }
}
