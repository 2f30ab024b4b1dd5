/*
 * Each call finds its engine in ShadowTSRtcEngineJniApi.SOURCES by source handle and does nothing
 * if none is registered. Frames shorter than an I420 buffer are dropped; for 5x3 that is 15 luma
 * bytes plus two chroma planes of 3x2 = 6 bytes each, 27 in all. Main-stream frames are split into
 * Y, U and V slices for the player.
 */
package cn.priratra.rtc.stubs;

import cn.priratra.rtc.stubs.ShadowTSRtcEngineJniApi.Engine;
import cn.priratra.rtc.video.DefaultVideoFrameConsumer;
import cn.priratra.rtc.video.IVideoSink;

import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native video source behind DefaultVideoFrameConsumer (in the native library
 * ts-rtc-sdk): a Robolectric shadow that hands I420 frames of the main stream to the engine's
 * local VideoPlayer, and frames and packets to the local sink when it takes that stream.
 */
@Implements(DefaultVideoFrameConsumer.class)
public class ShadowDefaultVideoFrameConsumer {

    @Implementation
    protected static void nativeSendVideoData(long sourceInstance, byte[] data, int format, int width, int height, long ts) {
        Engine engine = ShadowTSRtcEngineJniApi.SOURCES.get(sourceInstance);
        int lumaSize = width * height;
        int chromaSize = ((width + 1) / 2) * ((height + 1) / 2);
        if (engine == null || data.length < lumaSize + 2 * chromaSize) {
            return;
        }
        if (engine.player != null && engine.streams.get(sourceInstance) == ShadowTSRtcEngineJniApi.MAIN_STREAM) {
            ShadowTSRtcEngineJniApi.call(engine.player, "playVideoData",
                    ByteBuffer.wrap(data, 0, lumaSize).slice(),
                    ByteBuffer.wrap(data, lumaSize, chromaSize).slice(),
                    ByteBuffer.wrap(data, lumaSize + chromaSize, chromaSize).slice(), width, height);
        }
        IVideoSink sink = engine.sinkFor(sourceInstance);
        if (sink != null) {
            sink.consumeVideoData(data, format, width, height, ts);
        }
    }

    @Implementation
    protected static void nativeSendVideoPacket(long sourceInstance, byte[] dataPacket, int packageSize, int packetType,
                                                boolean isKeyFrame, long ts) {
        IVideoSink sink = sinkFor(sourceInstance);
        if (sink != null) {
            sink.consumeVideoPacket(dataPacket, packageSize, packetType, isKeyFrame, ts);
        }
    }

    @Implementation
    protected static void nativeSendVideoPacketWithBitrate(long sourceInstance, byte[] dataPacket, int packageSize,
                                                           int packetType, boolean isKeyFrame, int framerate, long ts) {
        IVideoSink sink = sinkFor(sourceInstance);
        if (sink != null) {
            sink.consumeVideoPacket(dataPacket, packageSize, packetType, isKeyFrame, framerate, ts);
        }
    }

    @Implementation
    protected static boolean nativeSetMetaInfo(long sourceInstance, int maxFps, int maxBitrate, int width, int height, int streamId) {
        Engine engine = ShadowTSRtcEngineJniApi.SOURCES.get(sourceInstance);
        if (engine == null) {
            return false;
        }
        engine.metaInfo = new int[]{maxFps, maxBitrate, width, height, streamId};
        return true;
    }

    private static IVideoSink sinkFor(long sourceInstance) {
        Engine engine = ShadowTSRtcEngineJniApi.SOURCES.get(sourceInstance);
        return engine == null ? null : engine.sinkFor(sourceInstance);
    }
}
