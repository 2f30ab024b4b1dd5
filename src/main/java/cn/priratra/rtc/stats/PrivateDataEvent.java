/*
 * Event record naming the channel, user and stream that a piece of private data belongs to, with
 * its frame index, a long timestamp and a stream type code, all set in one constructor call.
 * toString quotes the strings, so a null one prints as 'null'.
 */
package cn.priratra.rtc.stats;

import cn.priratra.rtc.annotation.CalledByNative;

public class PrivateDataEvent {
  public String channelName;
  public String userId;
  public String streamName;
  public int frameIndex;
  public long timestamp;
  public int streamType;

  @CalledByNative
  public PrivateDataEvent(
      String channelName, String userId, String streamName,
      int frameIndex, long timestamp, int streamType
  ) {
    this.channelName = channelName;
    this.userId = userId;
    this.streamName = streamName;
    this.frameIndex = frameIndex;
    this.timestamp = timestamp;
    this.streamType = streamType;
  }

  @Override
  public String toString() {
    return "PrivateDataEvent{" +
        "channelName='" + channelName + '\'' +
        ", userId='" + userId + '\'' +
        ", streamName='" + streamName + '\'' +
        ", frameIndex=" + frameIndex +
        ", timestamp=" + timestamp +
        ", streamType=" + streamType +
        '}';
  }
}
