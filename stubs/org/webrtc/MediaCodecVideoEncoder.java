// Stand-in for the old WebRTC (libjingle) org.webrtc.MediaCodecVideoEncoder (served by no registry), written from
// its caller (RtcInterface): this machine has no hardware VP8 encoder.
package org.webrtc;

public class MediaCodecVideoEncoder {
    public static boolean isVp8HwSupported() {
        return false;
    }
}
