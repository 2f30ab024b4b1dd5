/*
 * Local audio send figures: channel count, sample rate, bitrate and packet loss rate. The only
 * constructor sets all four, so the 0 initializers never show.
 */
package cn.priratra.rtc.stats;

import cn.priratra.rtc.annotation.CalledByNative;

public class LocalAudioStats {
  public int numChannels = 0;
  public int sentSampleRate = 0;
  public int sentBitrate = 0;
  public int txPacketLossRate = 0;

  @CalledByNative
  public LocalAudioStats(
          int numChannels, int sentSampleRate, int sentBitrate,int txPacketLossRate){
    this.numChannels = numChannels;
    this.sentSampleRate = sentSampleRate;
    this.sentBitrate = sentBitrate;
    this.txPacketLossRate = txPacketLossRate;
  }
}
