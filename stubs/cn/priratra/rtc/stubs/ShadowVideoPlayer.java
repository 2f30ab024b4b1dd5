/*
 * The frame is recorded only for the live engine's handle, which setupLocalVideo gives the player.
 */
package cn.priratra.rtc.stubs;

import cn.priratra.rtc.stubs.ShadowTSRtcEngineJniApi.Engine;
import cn.priratra.rtc.video.VideoPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native player behind VideoPlayer (in the native library ts-rtc-sdk): a
 * Robolectric shadow that records the first rendered frame's size in the engine and its log.
 */
@Implements(VideoPlayer.class)
public class ShadowVideoPlayer {

    @Implementation
    protected void nativeOnFirstFrame(long nativeVideoSink, int width, int height) {
        Engine engine = ShadowTSRtcEngineJniApi.live(nativeVideoSink, "onFirstFrame " + width + "x" + height);
        if (engine != null) {
            engine.firstFrame = width + "x" + height;
        }
    }
}
