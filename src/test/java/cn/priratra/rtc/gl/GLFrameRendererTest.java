/*
 * Captures the vertex arrays that GLFrameRenderer hands to GL during onDrawFrame, and checks the
 * drawn quad for each render mode and mirror mode. Every case uses a 200x100 frame in a 100x200
 * view.
 */
package cn.priratra.rtc.gl;

import static org.junit.Assert.assertArrayEquals;

import android.opengl.GLES20;

import cn.priratra.rtc.utils.Constant;
import cn.priratra.rtc.video.GLFrameSurfaceView;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GLFrameRendererTest.VertexShadowGLES20.class)
public class GLFrameRendererTest {

    /** Keeps the vertex arrays that the renderer hands to GL. */
    @Implements(GLES20.class)
    public static class VertexShadowGLES20 extends ShadowGLES20 {
        /**
         * Shared across calls; quad clears it just before drawing, so the list holds only that
         * draw's arrays.
         */
        static final List<float[]> ARRAYS = new ArrayList<>();

        /**
         * GLES20.glVertexAttribPointer with a Buffer forwards to this method, so every array the
         * renderer passes lands here.
         */
        @Implementation
        protected static void glVertexAttribPointerBounds(int index, int size, int type, boolean normalized, int stride,
                                                          Buffer pointer, int remaining) {
            // The duplicate copies the remaining floats without moving the renderer's own buffer.
            FloatBuffer data = ((FloatBuffer) pointer).duplicate();
            float[] array = new float[data.remaining()];
            data.get(array);
            ARRAYS.add(array);
        }
    }

    /** The quad drawn for a 200x100 frame in a 100x200 view. */
    private static float[] quad(int renderMode, int mirrorMode) {
        GLFrameRenderer renderer = new GLFrameSurfaceView(RuntimeEnvironment.getApplication()).getRender();
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 100, 200);
        renderer.setWidth_Height(200, 100);
        renderer.update(200, 100);
        renderer.setMode(renderMode, mirrorMode);
        VertexShadowGLES20.ARRAYS.clear();
        renderer.onDrawFrame(null);
        // The position array is passed before the texture coordinates, so index 0 is the quad.
        return VertexShadowGLES20.ARRAYS.get(0);
    }

    @Test
    public void renderModesPlaceAndMirrorTheFrame() {
        // The ratio is (200/100) / (100/200) = 4. FIT sets scaleY to 0.25 and HIDDEN sets scaleX
        // to 4, while FILL keeps both at 1 and mirroring negates X.
        assertArrayEquals(new float[]{-1, -0.25f, 1, -0.25f, -1, 0.25f, 1, 0.25f},
                quad(Constant.RENDER_MODE_FIT, Constant.VIDEO_MIRROR_MODE_AUTO), 1e-6f);
        assertArrayEquals(new float[]{-4, -1, 4, -1, -4, 1, 4, 1},
                quad(Constant.RENDER_MODE_HIDDEN, Constant.VIDEO_MIRROR_MODE_DISABLED), 1e-6f);
        assertArrayEquals(new float[]{1, -1, -1, -1, 1, 1, -1, 1},
                quad(Constant.RENDER_MODE_FILL, Constant.VIDEO_MIRROR_MODE_ENABLED), 1e-6f);
    }
}
