/*
 * Draws I420 frames on a GLSurfaceView's GL thread. The app side sizes the plane buffers with
 * update(width, height), sets the frame size and modes, and copies each frame in with update(Y, U,
 * V, released), which also requests a render. On the GL thread, onSurfaceCreated builds the
 * program and three textures, onSurfaceChanged records the view size, and onDrawFrame uploads the
 * planes and draws one quad. All shared fields are guarded by the object's monitor, and the quad
 * corners are recomputed whenever a size or mode changes.
 */
package cn.priratra.rtc.gl;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import cn.priratra.rtc.utils.Constant;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * I420视频帧渲染器：Y、U、V三个平面各一张纹理，在着色器中转换为RGB
 */
public class GLFrameRenderer implements GLSurfaceView.Renderer {

    private static final String VERTEX_SHADER =
            "attribute vec4 vPosition;\n"
                    + "attribute vec2 aTexCoord;\n"
                    + "varying vec2 vTexCoord;\n"
                    + "void main() {\n"
                    + "  gl_Position = vPosition;\n"
                    + "  vTexCoord = aTexCoord;\n"
                    + "}\n";

    /**
     * Each plane texture is sampled as one byte in the red channel. U and V are centred on zero by
     * subtracting 0.5, then mixed into RGB with fixed coefficients, and alpha is always 1.
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
                    + "uniform sampler2D tex_y;\n"
                    + "uniform sampler2D tex_u;\n"
                    + "uniform sampler2D tex_v;\n"
                    + "varying vec2 vTexCoord;\n"
                    + "void main() {\n"
                    + "  float y = texture2D(tex_y, vTexCoord).r;\n"
                    + "  float u = texture2D(tex_u, vTexCoord).r - 0.5;\n"
                    + "  float v = texture2D(tex_v, vTexCoord).r - 0.5;\n"
                    + "  gl_FragColor = vec4(y + 1.402 * v, y - 0.344 * u - 0.714 * v, y + 1.772 * u, 1.0);\n"
                    + "}\n";

    /**
     * Index 0 is Y, 1 is U and 2 is V, matching mTextures, mSamplerHandles and the planes in
     * onDrawFrame. Texture unit i feeds sampler i.
     */
    private static final String[] TEXTURE_NAMES = {"tex_y", "tex_u", "tex_v"};

    /** 纹理坐标，图像第一行在上 */
    private static final float[] TEXTURE_COORDS = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

    private final GLSurfaceView mTargetSurface;
    /**
     * Corner x,y pairs for a triangle strip, rewritten by updateVertices. The texture coordinates
     * never change, so only these move.
     */
    private final FloatBuffer mVertices = floatBuffer(8);
    private final FloatBuffer mTexCoords = floatBuffer(8);

    private int mProgram;
    private final int[] mTextures = new int[3];
    /** 着色器变量位置，创建程序时查找一次 */
    private int mPositionHandle;
    private int mTexCoordHandle;
    private final int[] mSamplerHandles = new int[3];
    private boolean mInitSuccess;

    /** 视频帧宽高 */
    private int mVideoWidth;
    private int mVideoHeight;

    /** 视图宽高 */
    private int mViewWidth;
    private int mViewHeight;

    private int mRenderMode = Constant.RENDER_MODE_FIT;
    private int mMirrorMode = Constant.VIDEO_MIRROR_MODE_AUTO;

    /** Y、U、V平面数据 */
    private ByteBuffer mYBuffer;
    private ByteBuffer mUBuffer;
    private ByteBuffer mVBuffer;

    public GLFrameRenderer(GLSurfaceView surface) {
        mTargetSurface = surface;
        // position(0) after put, since put advances the buffer and GL reads from its position.
        mTexCoords.put(TEXTURE_COORDS).position(0);
        updateVertices();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Shaders are built outside the lock. If that fails the method returns with mInitSuccess
        // still false, so draws only clear to black.
        int program = createProgram();
        if (program == 0) {
            return;
        }
        synchronized (this) {
            mProgram = program;
            mPositionHandle = GLES20.glGetAttribLocation(program, "vPosition");
            mTexCoordHandle = GLES20.glGetAttribLocation(program, "aTexCoord");
            for (int i = 0; i < 3; i++) {
                mSamplerHandles[i] = GLES20.glGetUniformLocation(program, TEXTURE_NAMES[i]);
            }
            // Frame sizes such as 640x360 are not powers of two. GLES 2.0 samples such textures
            // only with CLAMP_TO_EDGE wrapping and a min filter without mipmaps, and reads them as
            // black otherwise.
            GLES20.glGenTextures(3, mTextures, 0);
            for (int texture : mTextures) {
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            }
            mInitSuccess = true;
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        synchronized (this) {
            mViewWidth = width;
            mViewHeight = height;
            updateVertices();
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // The clear comes before the checks, so a draw with no program or no buffers yet shows
        // black.
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        synchronized (this) {
            // update(width, height) sets all three buffers together and releaseFinal nulls them
            // together, so checking Y covers U and V.
            if (!mInitSuccess || mYBuffer == null) {
                return;
            }
            GLES20.glUseProgram(mProgram);
            // Rows are tightly packed. With the default alignment of 4, the 3-byte chroma rows of
            // a 6-wide frame would be read as padded and the image would skew.
            GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
            // Chroma planes are half size, rounded up: a 5x3 frame has 3x2 chroma planes.
            int chromaWidth = (mVideoWidth + 1) / 2;
            int chromaHeight = (mVideoHeight + 1) / 2;
            ByteBuffer[] planes = {mYBuffer, mUBuffer, mVBuffer};
            for (int i = 0; i < 3; i++) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextures[i]);
                // Every plane is uploaded again on each draw as a one-channel GL_LUMINANCE
                // texture. position(0) is needed because copyPlane leaves the plane's position at
                // its end.
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE,
                        i == 0 ? mVideoWidth : chromaWidth, i == 0 ? mVideoHeight : chromaHeight,
                        0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, planes[i].position(0));
                GLES20.glUniform1i(mSamplerHandles[i], i);
            }
            GLES20.glVertexAttribPointer(mPositionHandle, 2, GLES20.GL_FLOAT, false, 8, mVertices.position(0));
            GLES20.glEnableVertexAttribArray(mPositionHandle);
            GLES20.glVertexAttribPointer(mTexCoordHandle, 2, GLES20.GL_FLOAT, false, 8, mTexCoords.position(0));
            GLES20.glEnableVertexAttribArray(mTexCoordHandle);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            GLES20.glDisableVertexAttribArray(mPositionHandle);
            GLES20.glDisableVertexAttribArray(mTexCoordHandle);
        }
    }

    public synchronized boolean isInitSuccess() {
        return mInitSuccess;
    }

    public synchronized int getWidth() {
        return mVideoWidth;
    }

    public synchronized int getHeight() {
        return mVideoHeight;
    }

    public synchronized void setWidth_Height(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
        updateVertices();
    }

    /**
     * 按视频宽高分配Y、U、V缓冲区
     */
    public synchronized void update(int width, int height) {
        // Y gets width*height bytes and U and V get one chroma plane each, so 640x360 gives
        // 230400, 57600 and 57600 bytes. Calling again replaces the buffers and drops the held
        // frame.
        int chromaSize = ((width + 1) / 2) * ((height + 1) / 2);
        mYBuffer = ByteBuffer.allocateDirect(width * height);
        mUBuffer = ByteBuffer.allocateDirect(chromaSize);
        mVBuffer = ByteBuffer.allocateDirect(chromaSize);
    }

    /**
     * 拷贝一帧数据并请求绘制
     *
     * @param released 拷贝完成后调用，调用方可重用自己的缓冲区，可为null
     */
    public void update(ByteBuffer yuvY, ByteBuffer yuvU, ByteBuffer yuvV, Runnable released) {
        synchronized (this) {
            // Frames that arrive before update(width, height) are ignored, and released is not run
            // for them.
            if (mYBuffer == null) {
                return;
            }
            copyPlane(yuvY, mYBuffer);
            copyPlane(yuvU, mUBuffer);
            copyPlane(yuvV, mVBuffer);
        }
        if (released != null) {
            released.run();
        }
        // With RENDERMODE_WHEN_DIRTY, this request is what leads to the next onDrawFrame.
        mTargetSurface.requestRender();
    }

    /**
     * 设置渲染模式与镜像模式，见Constant.RENDER_MODE_*和VIDEO_MIRROR_MODE_*
     */
    public synchronized void setMode(int renderMode, int mirrorMode) {
        mRenderMode = renderMode;
        mMirrorMode = mirrorMode;
        updateVertices();
    }

    /**
     * 释放着色器程序和纹理
     */
    public synchronized void releaseFinal() {
        if (mProgram != 0) {
            GLES20.glDeleteProgram(mProgram);
            GLES20.glDeleteTextures(3, mTextures, 0);
        }
        // Afterwards frames are ignored until update(width, height) runs again, and draws show
        // black until onSurfaceCreated runs again.
        mProgram = 0;
        mInitSuccess = false;
        mVideoWidth = 0;
        mVideoHeight = 0;
        mYBuffer = null;
        mUBuffer = null;
        mVBuffer = null;
    }

    /**
     * HIDDEN裁剪填满视图，FIT完整显示并留黑边，FILL拉伸填满；开启镜像时水平翻转
     */
    private void updateVertices() {
        float scaleX = 1f;
        float scaleY = 1f;
        // If any size is still 0, the scales stay at 1 and the quad fills the whole view, as FILL
        // does.
        if (mVideoWidth > 0 && mVideoHeight > 0 && mViewWidth > 0 && mViewHeight > 0) {
            // Greater than 1 when the frame is wider than the view.
            float ratio = ((float) mVideoWidth / mVideoHeight) / ((float) mViewWidth / mViewHeight);
            // Worked case: a 200x100 frame in a 100x200 view gives ratio 2 / 0.5 = 4. FIT sets
            // scaleY to 0.25, leaving bars above and below. HIDDEN sets scaleX to 4, so the sides
            // run past the view and are cut off. FILL keeps both scales at 1.
            if (mRenderMode == Constant.RENDER_MODE_FIT) {
                if (ratio > 1f) {
                    scaleY = 1f / ratio;
                } else {
                    scaleX = ratio;
                }
            } else if (mRenderMode == Constant.RENDER_MODE_HIDDEN) {
                if (ratio > 1f) {
                    scaleX = ratio;
                } else {
                    scaleY = 1f / ratio;
                }
            }
        }
        // Only ENABLED mirrors. Negating X swaps the left and right corners.
        if (mMirrorMode == Constant.VIDEO_MIRROR_MODE_ENABLED) {
            scaleX = -scaleX;
        }
        mVertices.put(new float[]{-scaleX, -scaleY, scaleX, -scaleY, -scaleX, scaleY, scaleX, scaleY}).position(0);
    }

    private static void copyPlane(ByteBuffer source, ByteBuffer target) {
        ByteBuffer data = source.duplicate();
        target.clear();
        // A source larger than the plane is cut to the plane's size. A smaller one overwrites only
        // its own length, so the rest of the plane keeps bytes from earlier frames.
        if (data.remaining() > target.remaining()) {
            data.limit(data.position() + target.remaining());
        }
        target.put(data);
    }

    /**
     * Returns 0 when either shader fails to compile or the link fails; onSurfaceCreated treats 0
     * as no program.
     */
    private static int createProgram() {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER);
        if (vertexShader == 0 || fragmentShader == 0) {
            return 0;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
        if (linkStatus[0] != GLES20.GL_TRUE) {
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    private static FloatBuffer floatBuffer(int size) {
        return ByteBuffer.allocateDirect(size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }
}
