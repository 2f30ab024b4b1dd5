package cn.priratra.rtc.video.bean;

import java.io.Serializable;

/**
 * 投屏到视窗的渲染模式.
 */
public enum AspectRatio implements Serializable {
    /**
     * 视频尺寸为自适应16:9，否则居中，显示不全（可能会有黑边）
     */
    AspectRatio_16_9,
    /**
     * 视频尺寸为自适应4:3，否则居中，显示不全（可能会有黑边）
     */
    AspectRatio_4_3,
    /**
     * 视频尺寸为自适应16:9或者4:3，否则居中，显示不全（可能会有黑边）.
     */
    AspectRatio_MATCH_PARENT,
    /**
     * 视频尺寸为16:9，裁剪以填充SurfaceView
     */
    AspectRatio_FILL_PARENT,
    /**
     * 视频尺寸为16:9，适合宽度或父级高度。
     */
    AspectRatio_FIT_PARENT,
    /**
     * 视频尺寸为16:9，视频在中间显示为原始尺寸。
     */
    AspectRatio_ORIGIN,
    /**
     * 视频尺寸为16:9，适合宽度。
     */
    AspectRatio_FILL_WIDTH,
    /**
     * 视频尺寸为16:9，适合高度。
     */
    AspectRatio_FILL_HEIGHT

}
