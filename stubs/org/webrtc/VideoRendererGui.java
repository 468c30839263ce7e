// Stand-in for the old WebRTC (libjingle) org.webrtc.VideoRendererGui as modified by the app (7-argument createGui,
// nested Filter; served by no registry), written from its callers (RtcInterface, app.backend.User2). Rendering
// onto the GLSurfaceView is a device and is not rebuilt: setView reports the view ready at once, createGui hands
// out renderers with distinct non-zero handles for the native engine.
package org.webrtc;

import android.opengl.GLSurfaceView;

public class VideoRendererGui {
    private static GLSurfaceView view;
    private static long lastHandle;

    public static synchronized void setView(GLSurfaceView surface, Runnable eglContextReadyCallback) {
        view = surface;
        if (surface != null) { // as the library: the view renders (on request) through it, so requestRender works
            surface.setEGLContextClientVersion(2);
            surface.setRenderer(new GLSurfaceView.Renderer() {
                public void onSurfaceCreated(javax.microedition.khronos.opengles.GL10 gl, javax.microedition.khronos.egl.EGLConfig config) { }
                public void onSurfaceChanged(javax.microedition.khronos.opengles.GL10 gl, int width, int height) { }
                public void onDrawFrame(javax.microedition.khronos.opengles.GL10 gl) { }
            });
            surface.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        }
        if (eglContextReadyCallback != null) {
            eglContextReadyCallback.run();
        }
    }

    public static synchronized void dispose() {
        view = null;
    }

    /** Position and size are in percent of the view. */
    public static synchronized VideoRenderer createGui(int x, int y, int width, int height,
            RendererCommon.ScalingType scalingType, boolean mirror, int filter) {
        return new VideoRenderer(++lastHandle, filter);
    }

    /** The video filters: 10 (none, "Normal") to 17, one per entry of the app's filter list. */
    public static class Filter {
        private static final int FIRST = 10;
        private static final int LAST = 17;

        public static boolean isValid(int filter) {
            return filter >= FIRST && filter <= LAST;
        }

        public static int getValidFilter(int filter) {
            return isValid(filter) ? filter : FIRST;
        }
    }
}
