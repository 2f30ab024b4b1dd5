/*
 * Snapshot of the local video send side for one user and stream name: bitrates, frame rates at
 * capture, encoder, renderer and sending, target values, encoded frame size and count, and packet
 * loss. The only constructor sets all fourteen fields from its arguments, so the 0 initializers
 * never show.
 */
package cn.priratra.rtc.stats;

import cn.priratra.rtc.annotation.CalledByNative;

public class LocalVideoStats {
  public String userID;
  public String streamName;
  public int sentBitrate = 0;
  public int sentFrameRate = 0;
  public int encoderOutputFrameRate = 0;
  public int rendererOutputFrameRate = 0;
  public int targetBitrate = 0;
  public int targetFrameRate = 0;
  public int encodedBitrate = 0;
  public int encodedFrameWidth = 0;
  public int encodedFrameHeight = 0;
  public int encodedFrameCount = 0;
  public int txPacketLossRate = 0;
  public int captureFrameRate = 0;

  /**
   * Arguments map to fields strictly by position. Most are adjacent ints, so a call that swaps two
   * of them still compiles.
   */
  @CalledByNative
  public LocalVideoStats(
      String userID, String streamName, int sentBitrate, int sentFrameRate,
      int encoderOutputFrameRate, int rendererOutputFrameRate, int targetBitrate,
      int targetFrameRate, int encodedBitrate, int encodedFrameWidth,
      int encodedFrameHeight, int encodedFrameCount, int txPacketLossRate,
      int captureFrameRate){
    this.userID = userID;
    this.streamName = streamName;
    this.sentBitrate = sentBitrate;
    this.sentFrameRate = sentFrameRate;
    this.encoderOutputFrameRate = encoderOutputFrameRate;
    this.rendererOutputFrameRate = rendererOutputFrameRate;
    this.targetBitrate = targetBitrate;
    this.targetFrameRate = targetFrameRate;
    this.encodedBitrate = encodedBitrate;
    this.encodedFrameWidth = encodedFrameWidth;
    this.encodedFrameHeight = encodedFrameHeight;
    this.encodedFrameCount = encodedFrameCount;
    this.txPacketLossRate = txPacketLossRate;
    this.captureFrameRate = captureFrameRate;
  }
}
