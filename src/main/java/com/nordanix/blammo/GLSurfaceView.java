package com.nordanix.blammo;

import android.content.Context;
import android.opengl.EGL14;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * android.opengl.GLSurfaceView with an EglHelper the renderer can present with. On the GL thread the
 * first onSurfaceCreated hands the renderer its EglHelper; a later one means the EGL context was
 * lost and recreated, so the renderer is told its textures are gone.
 */
public class GLSurfaceView extends android.opengl.GLSurfaceView {

    public interface Renderer extends android.opengl.GLSurfaceView.Renderer {
    }

    /**
     * Presents the current EGL surface of the GL thread.
     */
    public static class EglHelper {
        public boolean swap() {
            return EGL14.eglSwapBuffers(EGL14.eglGetCurrentDisplay(), EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW));
        }
    }

    /** What the GL thread calls: the renderer given to setRenderer, wrapped as above. */
    Renderer mRenderer;

    public GLSurfaceView(Context context) {
        super(context);
    }

    public void setRenderer(final Renderer renderer) {
        mRenderer = new Renderer() {
            private boolean created = false;

            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                if (renderer instanceof BlammoRenderer) {
                    if (created) {
                        ((BlammoRenderer) renderer).onSurfaceLost();
                    } else {
                        ((BlammoRenderer) renderer).setEglHelper(new EglHelper());
                    }
                }
                created = true;
                renderer.onSurfaceCreated(gl, config);
            }

            public void onSurfaceChanged(GL10 gl, int width, int height) {
                renderer.onSurfaceChanged(gl, width, height);
            }

            public void onDrawFrame(GL10 gl) {
                renderer.onDrawFrame(gl);
            }
        };
        super.setRenderer(mRenderer);
    }
}
