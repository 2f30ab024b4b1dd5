/*
 * Receive statistics for one remote user's video stream: frame size, bitrate, decoder and renderer
 * frame rates, loss rate, rxStreamType, frozen and active time, frozen rate and publish duration.
 * The single constructor copies its thirteen arguments into the fields in the order they are
 * declared.
 */
package cn.priratra.rtc.stats;

import cn.priratra.rtc.annotation.CalledByNative;

public class RemoteVideoStats {
  public String userID;
  public String streamName;
  public int width = 0;
  public int height = 0;
  public int receivedBitrate = 0;
  public int decoderOutputFrameRate = 0;
  public int rendererOutputFrameRate = 0;
  public int packetLossRate = 0;
  public int rxStreamType = 0;
  public int totalFrozenTime = 0;
  public int frozenRate = 0;
  public int totalActiveTime = 0;
  public int publishDuration = 0;

  /**
   * width and height come right after the two strings, and the other nine ints follow the field
   * order. A call that swaps any two of them still compiles.
   */
  @CalledByNative
  public RemoteVideoStats(
      String userID, String streamName, int width, int height,
      int receivedBitrate, int decoderOutputFrameRate, int rendererOutputFrameRate,
      int packetLossRate, int rxStreamType, int totalFrozenTime,
      int frozenRate, int totalActiveTime, int publishDuration){
    this.userID = userID;
    this.streamName = streamName;
    this.width = width;
    this.height = height;
    this.receivedBitrate = receivedBitrate;
    this.decoderOutputFrameRate = decoderOutputFrameRate;
    this.rendererOutputFrameRate = rendererOutputFrameRate;
    this.packetLossRate = packetLossRate;
    this.rxStreamType = rxStreamType;
    this.totalFrozenTime = totalFrozenTime;
    this.frozenRate = frozenRate;
    this.totalActiveTime = totalActiveTime;
    this.publishDuration = publishDuration;
  }
}
