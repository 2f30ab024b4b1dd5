/*
 * Value object for one direction of a probe result: loss rate, jitter, bandwidth and quality as
 * ints, with a toString for logging.
 */
package cn.priratra.rtc.stats;

import cn.priratra.rtc.annotation.CalledByNative;

public class LastmileProbeOneWayResult {
  public int packetLossRate;
  public int jitter;
  public int availableBandwidth;
  public int quality;

  /**
   * Leaves every field at 0; LastmileProbeResult uses it for its default reports.
   */
  public LastmileProbeOneWayResult() {}

  @CalledByNative
  public LastmileProbeOneWayResult(
          int packetLossRate, int jitter, int availableBandwidth,int quality){
    this.packetLossRate = packetLossRate;
    this.jitter = jitter;
    this.availableBandwidth = availableBandwidth;
    this.quality = quality;
  }

  @Override
  public String toString() {
    return "LastmileProbeOneWayResult{" +
            "packetLossRate=" + packetLossRate +
            ", jitter=" + jitter +
            ", availableBandwidth=" + availableBandwidth +
            ", quality=" + quality +
            '}';
  }
}
