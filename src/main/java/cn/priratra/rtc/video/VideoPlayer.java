/*
 * Draws YUV frames from native code onto a GLFrameSurfaceView through its GLFrameRenderer, and
 * reports to native code the size of the first frame drawn for each sink. Render and mirror modes
 * are kept in fields so that they reach a renderer attached later, and each change is also pushed
 * to a renderer already attached. playVideoData drops frames until a renderer exists and reports
 * itself initialized. It resizes the renderer when the frame size changes, then uploads the
 * planes. destroy clears the sink handle and the first-frame flag and releases the renderer.
 */
package cn.priratra.rtc.video;

import cn.priratra.rtc.annotation.CalledByNative;
import cn.priratra.rtc.gl.GLFrameRenderer;
import cn.priratra.rtc.utils.Constant;

import java.nio.ByteBuffer;

/**
 * 视频播放
 */
public class VideoPlayer {

    /** 绘制视图 */
    private GLFrameSurfaceView surfaceView;

    /** 绘制渲染器 */
    private GLFrameRenderer renderer;


    /** 绘制视图模式 */
    protected int renderMode = Constant.RENDER_MODE_FIT;

    /** 镜像模式 */
    protected int mirrorMode = Constant.VIDEO_MIRROR_MODE_AUTO;

    /** 是否已渲染首帧 */
    private boolean isFirstFrameRender;

    /** C++层对应播放器对象，用于回调相关首帧信息 */
    private volatile long nativeVideoSink;

    /**
     * Called at most once per setNativeVideoSink or destroy cycle, guarded by isFirstFrameRender.
     */
    private native void nativeOnFirstFrame(long nativeVideoSink, int width, int height);


    @CalledByNative
    public VideoPlayer() {
    }

    /**
     * 设置渲染器对象
     *
     * @param nativeVideoSink 渲染对象
     */
    @CalledByNative
    private void setNativeVideoSink(long nativeVideoSink) {
        // Resetting the flag gives a newly attached sink its own first-frame callback, even if
        // frames were already drawn.
        isFirstFrameRender = false;
        this.nativeVideoSink = nativeVideoSink;
    }

    @CalledByNative
    private void setVideoRenderMode(int mode) {
        // Zero or negative falls back to RENDER_MODE_FIT, the field's initial value.
        if (mode <= 0) {
            renderMode = Constant.RENDER_MODE_FIT;
        } else {
            renderMode = mode;
        }
        if (null != renderer) {
            renderer.setMode(renderMode, mirrorMode);
        }
    }

    /**
     * Negative values fall back to auto mirror, while 0 and above are kept as given;
     * setVideoRenderMode, by contrast, also replaces 0.
     */
    @CalledByNative
    private void setMirrorMode(int mode) {
        if (mode < 0) {
            mode = Constant.VIDEO_MIRROR_MODE_AUTO;
        }
        mirrorMode = mode;
        if (null != renderer) {
            renderer.setMode(renderMode, mirrorMode);
        }
    }

    /**
     * 设置渲染窗口
     *
     * @param view 渲染窗口
     */
    @CalledByNative
    private void setSurfaceView(GLFrameSurfaceView view) {
        // A null view leaves the previous view and renderer in place.
        if (null == view) {
            return;
        }
        surfaceView = view;
        // The renderer may be null here; the modes then wait in the fields until a later
        // setSurfaceView finds a renderer.
        renderer = surfaceView.getRender();
        if (null != renderer) {
            renderer.setMode(renderMode, mirrorMode);
        }
    }

    /**
     * 播放视频
     *
     * @param yuvY   Y分量数据
     * @param yuvU   U分量数据
     * @param yuvV   V分量数据
     * @param width  视频宽
     * @param height 视频高
     */
    @CalledByNative
    private void playVideoData(ByteBuffer yuvY, ByteBuffer yuvU, ByteBuffer yuvV, int width, int height) {
        if (renderer == null) {
            return;
        }

        if (!renderer.isInitSuccess()) {
            return;
        }

        // On a size change, for example from 640x360 to 1280x720, the renderer gets the new size
        // before this frame's planes are uploaded.
        if (renderer.getWidth() != width || renderer.getHeight() != height) {
            renderer.setWidth_Height(width, height);
            renderer.update(width, height);
        }

        // The flag is set before the sink check, so a frame that arrives with no sink still uses
        // up the first-frame event.
        if (!isFirstFrameRender) {  // 首帧渲染
            isFirstFrameRender = true;
            // Reads the volatile handle once into a local, so the check and the call use the same
            // value even if destroy zeroes the field in between.
            long sink = nativeVideoSink;
            if (0 != sink) {
                nativeOnFirstFrame(sink, width, height);
            }
        }

        renderer.update(yuvY, yuvU, yuvV, null);
    }


    /**
     * 销毁
     */
    @CalledByNative
    private void destroy() {
        // 清空相关引用
        nativeVideoSink = 0;
        isFirstFrameRender = false;

        // Only the surface view reference is cleared afterwards; renderer still points to the
        // released instance, and a later playVideoData reaches it through the null and
        // isInitSuccess checks.
        if (null != renderer) {
            renderer.releaseFinal();
        }

        if (null != surfaceView) {
            surfaceView = null;
        }
    }
}
