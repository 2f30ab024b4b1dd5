/*
 * Holds encoder settings for a main stream and a low stream as public int fields, which native
 * code reads through the annotated getters. Presets are shared static instances built with the
 * two-argument constructor, and because the fields are public and mutable, assigning to a preset's
 * field changes it for every user of that constant. Both constructors set frame rate, minimum
 * frame rate 1, bitrates 0, auto mirror mode and an orientation. Low-stream fields and bitRateMode
 * stay 0 unless assigned directly. Enums are stored as plain ints: orientation as its ordinal,
 * frame rate as its numeric value.
 */
package cn.priratra.rtc.video;

import cn.priratra.rtc.annotation.CalledByNative;
import cn.priratra.rtc.utils.Constant;

public class VideoEncoderConfiguration {
    /**
     * Presets differ only in width and height; for example, VD_640x360 yields 640x360 at 15 fps, a
     * minimum of 1 fps, both bitrates 0 and adaptive orientation 0.
     */
    public static final VideoEncoderConfiguration VD_120x120 =
            new VideoEncoderConfiguration( 120, 120);
    public static final VideoEncoderConfiguration VD_160x120 =
            new VideoEncoderConfiguration( 160, 120);
    public static final VideoEncoderConfiguration VD_180x180 =
            new VideoEncoderConfiguration( 180, 180);
    public static final VideoEncoderConfiguration VD_240x180 =
            new VideoEncoderConfiguration( 240, 180);
    public static final VideoEncoderConfiguration VD_320x180 =
            new VideoEncoderConfiguration( 320, 180);

    public static final VideoEncoderConfiguration VD_240x240 =
            new VideoEncoderConfiguration( 240, 240);
    public static final VideoEncoderConfiguration VD_320x240 =
            new VideoEncoderConfiguration( 320, 240);
    public static final VideoEncoderConfiguration VD_424x240 =
            new VideoEncoderConfiguration( 424, 240);

    public static final VideoEncoderConfiguration VD_360x360 =
            new VideoEncoderConfiguration( 360, 360);
    public static final VideoEncoderConfiguration VD_480x360 =
            new VideoEncoderConfiguration( 480, 360);
    public static final VideoEncoderConfiguration VD_640x360 =
            new VideoEncoderConfiguration( 640, 360);

    public static final VideoEncoderConfiguration VD_480x480 =
            new VideoEncoderConfiguration( 480, 480);
    public static final VideoEncoderConfiguration VD_640x480 =
            new VideoEncoderConfiguration( 640, 480);
    public static final VideoEncoderConfiguration VD_840x480 =
            new VideoEncoderConfiguration( 840, 480);

    public static final VideoEncoderConfiguration VD_960x720 =
            new VideoEncoderConfiguration( 960, 720);
    public static final VideoEncoderConfiguration VD_1280x720 =
            new VideoEncoderConfiguration( 1280, 720);


    /**
     * Stored through ordinal(), so the numbers depend on declaration order: adaptive 0, landscape
     * 1, portrait 2. Reordering the constants changes the values native code receives.
     */
    public enum ORIENTATION_MODE {
        /** 0: 自适应模式 */
        ORIENTATION_MODE_ADAPTIVE,

        /** 1: 横屏 */
        ORIENTATION_MODE_FIXED_LANDSCAPE,

        /** 2: 竖屏 */
        ORIENTATION_MODE_FIXED_PORTRAIT,
    }

    /**
     * Each constant carries an explicit fps value, and the config stores that value rather than
     * the ordinal. For example, FRAME_RATE_FPS_24 stores 24 although its ordinal is 4.
     */
    public enum FRAME_RATE {
        /**
         * 帧率为1fps
         */
        FRAME_RATE_FPS_1(1),

        /** 帧率为 7 fps。 */
        FRAME_RATE_FPS_7(7),

        /** 帧率为 10 fps。 */
        FRAME_RATE_FPS_10(10),

        /** 帧率为 15 fps。 */
        FRAME_RATE_FPS_15(15),

        /** 帧率为 24 fps。 */
        FRAME_RATE_FPS_24(24),

        /** 帧率为 30 fps。 */
        FRAME_RATE_FPS_30(30);


        private int value;

        private FRAME_RATE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** 视频编码分辨率宽度 */
    public int width =0;

    /** 视频编码分辨率高度 */
    public int height =0;

    /** 帧率（默认值15) */
    public int frameRate;

    /**
     * 最小帧率（默认值1）
     */
    public int minFrameRate ;

    /**
     * 固定码流
     *
     */
    public int bitrate;

    /**
     * 最小码流；
     */
    public int minBitrate;

    /** 视频低码流流编码分辨率宽度（默认值0） */
    public int lowWidth =0;

    /** 视频低码流分辨率高度（默认值0） */
    public int lowHeight =0;

    /** 视频低码流码流值（默认值0） */
    public int lowBitrate;

    /**
     * 低码流 帧率；
     */
    public int lowFrameRate;


    /**
     * 视频镜像模式（默认值0）
     */
    public int mirrorMode;

    /** 视频横竖屏模式（默认值 0）。*/
    public int orientationMode;

    /** 视频码率模式. */
    public int bitRateMode = 0;


    /**
     * Frame rate defaults to 15 and the minimum to 1. bitrate and minBitrate start at 0, and
     * lowBitrate, lowFrameRate and bitRateMode keep Java's default of 0.
     */
    public VideoEncoderConfiguration(int width, int height) {
        this.width = width;
        this.height = height;
        this.frameRate = FRAME_RATE.FRAME_RATE_FPS_15.getValue();
        this.minFrameRate = FRAME_RATE.FRAME_RATE_FPS_1.getValue();
        this.minBitrate = 0;
        this.bitrate = 0;
        this.mirrorMode = Constant.VIDEO_MIRROR_MODE_AUTO;
        // ORIENTATION_MODE_ADAPTIVE.ordinal() is 0, matching the comment on the orientationMode
        // field.
        this.orientationMode = ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE.ordinal();
    }

    /**
     * Uses the same defaults as the two-argument form, except that frame rate and orientation come
     * from the arguments. A null enum argument throws NullPointerException at getValue or ordinal.
     */
    public VideoEncoderConfiguration(int width, int height,
                                     FRAME_RATE frameRate,
                                     ORIENTATION_MODE orientationMode) {
        this.width = width;
        this.height = height;
        // For example, FRAME_RATE_FPS_30 gives frameRate 30.
        this.frameRate = frameRate.getValue();
        this.orientationMode = orientationMode.ordinal();
        this.minFrameRate = FRAME_RATE.FRAME_RATE_FPS_1.getValue();
        this.minBitrate = 0;
        this.bitrate = 0;
        this.mirrorMode = Constant.VIDEO_MIRROR_MODE_AUTO;
    }

    /**
     * Getters return the public fields directly, so whatever was assigned after construction is
     * what native code reads.
     */
    @CalledByNative
    public int getWidth() {
        return width;
    }

    @CalledByNative
    public int getHeight() {
        return height;
    }

    @CalledByNative
    public int getFrameRate() {
        return frameRate;
    }

    @CalledByNative
    public int getMinFrameRate() {
        return minFrameRate;
    }

    @CalledByNative
    public int getBitrate() {
        return bitrate;
    }

    @CalledByNative
    public int getMinBitrate() {
        return minBitrate;
    }

    @CalledByNative
    public int getMirrorMode() {
        return mirrorMode;
    }

    @CalledByNative
    public int getOrientationMode() {
        return orientationMode;
    }

    @CalledByNative
    public int getBitRateMode() {
        return bitRateMode;
    }

    /**
     * The low-stream getters return 0 unless the caller assigned those fields, since neither
     * constructor sets them.
     */
    @CalledByNative
    public int getLowWidth() {
        return lowWidth;
    }

    @CalledByNative
    public int getLowHeight() {
        return lowHeight;
    }

    @CalledByNative
    public int getLowBitrate() {
        return lowBitrate;
    }

    @CalledByNative
    public int getLowFrameRate() {
        return lowFrameRate;
    }

    /**
     * Lists every field, including the low-stream values and bitRateMode, which the constructors
     * leave at their defaults.
     */
    @Override
    public String toString() {
        return "VideoEncoderConfiguration{" +
                "width=" + width +
                ", height=" + height +
                ", frameRate=" + frameRate +
                ", minFrameRate=" + minFrameRate +
                ", bitrate=" + bitrate +
                ", minBitrate=" + minBitrate +
                ", lowWidth=" + lowWidth +
                ", lowHeight=" + lowHeight +
                ", lowBitrate=" + lowBitrate +
                ", lowFrameRate=" + lowFrameRate +
                ", mirrorMode=" + mirrorMode +
                ", orientationMode=" + orientationMode +
                ", bitRateMode=" + bitRateMode +
                '}';
    }
}
