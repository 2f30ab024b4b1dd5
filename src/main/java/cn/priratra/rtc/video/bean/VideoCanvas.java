package cn.priratra.rtc.video.bean;

import android.view.SurfaceView;

import cn.priratra.rtc.annotation.CalledByNative;

public class VideoCanvas {

    /**
     * 视频视图.
     */
    public SurfaceView view;
    /**
     * 渲染模式.
     */
    public int renderMode;
    /**
     * 用户id.
     */
    public String userId;
    /**
     * 流名称.
     */
    public String streamName;
    /**
     * 镜像模式。
     */
    public int mirrorMode;

    /**
     * userId and streamName are not set here. They stay null until assigned through the public
     * fields, so getUserId and getStreamName may return null.
     */
    public VideoCanvas(SurfaceView view, int renderMode, int mirrorMode) {
        this.view = view;
        this.renderMode = renderMode;
        this.mirrorMode = mirrorMode;
    }


    /**
     * 获取用户id.
     *
     * @return the user id
     */
    @CalledByNative
    public String getUserId() {
        // This is read from native code, so keep the method name and the String return type. JNI
        // finds methods by name and signature.
        return userId;
    }

    /**
     * Gets view.
     *
     * @return the view
     */
    @CalledByNative
    public SurfaceView getView() {
        return view;
    }

    /**
     * Gets render mode.
     *
     * @return the render mode
     */
    @CalledByNative
    public int getRenderMode() {
        return renderMode;
    }

    /**
     * Gets stream name.
     *
     * @return the stream name
     */
    @CalledByNative
    public String getStreamName() {
        return streamName;
    }

    /**
     * Gets mirror mode.
     *
     * @return the mirror mode
     */
    @CalledByNative
    public int getMirrorMode() {
        return mirrorMode;
    }

    @Override
    public String toString() {
        return "VideoCanvas{" +
                "view=" + view +
                ", renderMode=" + renderMode +
                ", userId='" + userId + '\'' +
                ", streamName='" + streamName + '\'' +
                ", mirrorMode=" + mirrorMode +
                '}';
    }
}
