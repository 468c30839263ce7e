// Stand-in for the old WebRTC (libjingle) org.webrtc.VideoRenderer as modified by the app (served by no
// registry), written from its callers (RtcInterface, VideoRendererGui). A renderer is a device here: it only keeps
// the handle the native engine is given (nativeVideoRenderer, read by RtcInterface) and its filter settings.
package org.webrtc;

public class VideoRenderer {
    long nativeVideoRenderer;
    private boolean previewFilter;
    private int filter;

    VideoRenderer(long nativeVideoRenderer, int filter) {
        this.nativeVideoRenderer = nativeVideoRenderer;
        this.filter = filter;
    }

    /** Picks the video filter drawn by this renderer (0 = none); preview marks the camera preview. */
    public void setFilters(boolean preview, int filter) {
        this.previewFilter = preview;
        this.filter = filter;
    }

    public void dispose() {
        nativeVideoRenderer = 0;
    }
}
