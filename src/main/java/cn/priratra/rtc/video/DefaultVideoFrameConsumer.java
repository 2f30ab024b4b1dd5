/*
 * Forwards raw video frames and encoded packets from Java into a native video source, identified
 * by a handle that native code passes to the constructor and clears through onRelease. While the
 * handle is zero, each consume method returns without calling native code, so data pushed after
 * release is dropped. setMetaInfo hands the handle to native code as it stands, including zero,
 * and returns the native result.
 */
package cn.priratra.rtc.video;

import cn.priratra.rtc.annotation.CalledByNative;

public class DefaultVideoFrameConsumer implements IVideoFrameConsumer {
    /**
     * Native source handle; zero means not set or already released, and the consume methods check
     * it before each native call.
     */
    private long nativeVideoSourceInstance = 0;

    @CalledByNative
    public DefaultVideoFrameConsumer(long sourceInstance) {
        this.nativeVideoSourceInstance = sourceInstance;
    }

    @CalledByNative
    public void onRelease() {
        // Zeroing the handle turns later consume calls into no-ops, so a released handle is never
        // passed to the send natives.
        this.nativeVideoSourceInstance = 0;
    }

    /**
     * yuv data
     *
     * @param data      yuv data
     * @param format video format
     * @param width  The Width Of Video
     * @param height The Height Of Video
     * @param ts     The TimeStamp Of Video
     */
    @Override
    public void consumeVideoData(byte[] data, int format, int width, int height, long ts) {
        if (nativeVideoSourceInstance == 0) {
            return;
        }
        nativeSendVideoData(nativeVideoSourceInstance, data, format, width, height, ts);
    }

    @Override
    public void consumeVideoPacket(byte[] dataPacket, int packageSize, int packetType, boolean isKeyFrame, long ts) {
        if (nativeVideoSourceInstance == 0) {
            return;
        }
        nativeSendVideoPacket(nativeVideoSourceInstance, dataPacket, packageSize, packetType, isKeyFrame, ts);
    }

    /**
     * Differs from the other overload only by the framerate argument, which goes to the
     * WithBitrate native entry point.
     */
    @Override
    public void consumeVideoPacket(byte[] dataPacket, int packageSize, int packetType, boolean isKeyFrame, int framerate, long ts) {
        if (nativeVideoSourceInstance == 0) {
            return;
        }
        nativeSendVideoPacketWithBitrate(nativeVideoSourceInstance, dataPacket, packageSize, packetType, isKeyFrame, framerate, ts);
    }


    @Override
    public boolean setMetaInfo(int maxFps, int maxBitrate, int width, int height, int stream) {
        return nativeSetMetaInfo(nativeVideoSourceInstance, maxFps, maxBitrate, width, height, stream);
    }

    /**
     * The static natives take the handle as an argument, so each call carries the field's value at
     * the moment it was read.
     */
    public static native void nativeSendVideoData(long sourceInstance, byte[] data, int format, int width, int height, long ts);

    public static native void nativeSendVideoPacket(long sourceInstance, byte[] dataPacket, int packageSize, int packetType, boolean isKeyFrame, long ts);

    public static native void nativeSendVideoPacketWithBitrate(long sourceInstance, byte[] dataPacket, int packageSize, int packetType, boolean isKeyFrame, int framerate, long ts);

    public static native boolean nativeSetMetaInfo(long sourceInstance, int maxFps, int maxBitrate, int width, int height, int streamId);
}
