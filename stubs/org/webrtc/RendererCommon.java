// Stand-in for the old WebRTC (libjingle) org.webrtc.RendererCommon (the app's modified build is served by no
// registry), written from its caller (RtcInterface passes ScalingType to VideoRendererGui.createGui).
package org.webrtc;

public class RendererCommon {
    public enum ScalingType {
        SCALE_ASPECT_FIT, SCALE_ASPECT_FILL
    }
}
