/*
 * Holds a probe's state and rtt with one LastmileProbeOneWayResult per direction; toString nests
 * each report's own toString.
 */
package cn.priratra.rtc.stats;

import cn.priratra.rtc.annotation.CalledByNative;

public class LastmileProbeResult {
  public short state;
  public int rtt;
  /**
   * Both reports start as zero-filled objects, but the constructor replaces them with whatever it
   * is given. A null report is kept and toString prints it as null.
   */
  public LastmileProbeOneWayResult uplinkReport = new LastmileProbeOneWayResult();
  public LastmileProbeOneWayResult downlinkReport = new LastmileProbeOneWayResult();

  @CalledByNative
  public LastmileProbeResult(
          short state,
          int rtt,
          LastmileProbeOneWayResult uplinkReport,
          LastmileProbeOneWayResult downlinkReport){
    this.state = state;
    this.rtt = rtt;
    this.uplinkReport = uplinkReport;
    this.downlinkReport = downlinkReport;
  }

  @Override
  public String toString() {
    return "LastmileProbeResult{" +
            "state=" + state +
            ", rtt=" + rtt +
            ", uplinkReport=" + uplinkReport +
            ", downlinkReport=" + downlinkReport +
            '}';
  }
}
