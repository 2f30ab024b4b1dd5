/*
 * A GLSurfaceView that creates its own GLFrameRenderer, asks for a GLES 2.0 context and draws only
 * on request. getRender exposes the renderer for pushing frames.
 */
package cn.priratra.rtc.video;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import cn.priratra.rtc.gl.GLFrameRenderer;

/**
 * 视频绘制视图，使用GLES 2.0，由GLFrameRenderer按需绘制
 */
public class GLFrameSurfaceView extends GLSurfaceView {

    /** 绘制渲染器 */
    private GLFrameRenderer renderer;

    public GLFrameSurfaceView(Context context) {
        super(context);
        init();
    }

    public GLFrameSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Must come before setRenderer, because GLSurfaceView refuses a version change once a
        // renderer is set.
        setEGLContextClientVersion(2);
        renderer = new GLFrameRenderer(this);
        // setRenderer starts the GL thread, and setRenderMode below needs that thread to exist.
        setRenderer(renderer);
        // Frames are drawn only when GLFrameRenderer.update asks for it.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public GLFrameRenderer getRender() {
        return renderer;
    }
}
