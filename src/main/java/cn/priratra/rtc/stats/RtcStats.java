/*
 * Session-wide statistics in one object: duration, byte totals split by direction and media, the
 * KBitRate fields, user count, lastmileDelay, packet loss each way, CPU and memory usage as
 * floats, gatewayRtt and memoryAppUsageInKbytes. It has no methods beyond its two constructors, so
 * readers take the public fields directly.
 */
package cn.priratra.rtc.stats;

import cn.priratra.rtc.annotation.CalledByNative;

public class RtcStats {

  public int totalDuration;
  public long txBytes;
  public long rxBytes;

  public long txAudioBytes;
  public long txVideoBytes;
  public long rxAudioBytes;
  public long rxVideoBytes;

  public int txKBitRate;
  public int rxKBitRate;

  public int txAudioKBitRate;
  public int rxAudioKBitRate;
  public int txVideoKBitRate;
  public int rxVideoKBitRate;

  public int users;
  public int lastmileDelay;
  public int txPacketLossRate;
  public int rxPacketLossRate;

  public float cpuTotalUsage;
  public float cpuAppUsage;
  public int gatewayRtt;
  public float memoryAppUsageRatio;
  public float memoryTotalUsageRatio;
  public int memoryAppUsageInKbytes;

  /**
   * Gives an instance with every int, long and float field at zero.
   */
  public RtcStats() {}

  /**
   * Takes all 23 values by position, mixing int, long and float. Java widens an int argument to a
   * long or float parameter without complaint, so an argument list shifted by one can still
   * compile. Adding or reordering a field means changing this signature and every call to it.
   */
  @CalledByNative
  public RtcStats(
      int totalDuration, long txBytes, long rxBytes, long txAudioBytes,
          long txVideoBytes, long rxAudioBytes, long rxVideoBytes, int txKBitRate,
          int rxKBitRate, int txAudioKBitRate, int rxAudioKBitRate, int txVideoKBitRate,
          int rxVideoKBitRate, int users, int lastmileDelay, int txPacketLossRate,
          int rxPacketLossRate, float cpuTotalUsage, float cpuAppUsage, int gatewayRtt,
          float memoryAppUsageRatio, float memoryTotalUsageRatio, int memoryAppUsageInKbytes){
    this.totalDuration = totalDuration;
    this.txBytes = txBytes;
    this.rxBytes = rxBytes;
    this.txAudioBytes = txAudioBytes;
    this.txVideoBytes = txVideoBytes;
    this.rxAudioBytes = rxAudioBytes;
    this.rxVideoBytes = rxVideoBytes;
    this.txKBitRate = txKBitRate;
    this.rxKBitRate = rxKBitRate;
    this.txAudioKBitRate = txAudioKBitRate;
    this.rxAudioKBitRate = rxAudioKBitRate;
    this.txVideoKBitRate = txVideoKBitRate;
    this.rxVideoKBitRate = rxVideoKBitRate;
    this.users = users;
    this.lastmileDelay = lastmileDelay;
    this.txPacketLossRate = txPacketLossRate;
    this.rxPacketLossRate = rxPacketLossRate;
    this.cpuTotalUsage = cpuTotalUsage;
    this.cpuAppUsage = cpuAppUsage;
    this.gatewayRtt = gatewayRtt;
    this.memoryAppUsageRatio = memoryAppUsageRatio;
    this.memoryTotalUsageRatio = memoryTotalUsageRatio;
    this.memoryAppUsageInKbytes = memoryAppUsageInKbytes;
  }
}
