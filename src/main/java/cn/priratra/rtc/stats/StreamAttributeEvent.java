/*
 * Describes a stream's attributes as reported for a channel: the owning user, stream ID and name,
 * a type code, and an untyped HashMap of attributes. The map passed in is stored as it is, not
 * copied.
 */
package cn.priratra.rtc.stats;

import cn.priratra.rtc.annotation.CalledByNative;

import java.util.HashMap;

public class StreamAttributeEvent {
  public String channelName;
  public String userId;
  public String streamID;
  public String streamName;
  public int streamType;
  public HashMap attrs;

  @CalledByNative
  public StreamAttributeEvent(
      String channelName, String userId, String streamID, String streamName,
      int streamType, HashMap attrs) {
    this.channelName = channelName;
    this.userId = userId;
    this.streamID = streamID;
    this.streamName = streamName;
    this.streamType = streamType;
    this.attrs = attrs;
  }

  /**
   * attrs.toString() is called directly, so printing needs attrs to be non-null; a null string
   * field just prints as null.
   */
  @Override
  public String toString() {
    return "StreamAttributeEvent{" +
        "channelName='" + channelName + '\'' +
        ", userId='" + userId + '\'' +
        ", streamID=" + streamID +
        ", streamName='" + streamName + '\'' +
        ", streamType=" + streamType +
        ", attrs=" + attrs.toString() +
        '}';
  }
}
