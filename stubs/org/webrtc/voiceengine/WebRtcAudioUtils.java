// Stand-in for the old WebRTC (libjingle) org.webrtc.voiceengine.WebRtcAudioUtils (served by no registry), written
// from its caller (RtcInterface): keeps the default audio sample rate.
package org.webrtc.voiceengine;

public final class WebRtcAudioUtils {
    private static int defaultSampleRateHz = 16000;

    public static synchronized void setDefaultSampleRateHz(int sampleRateHz) {
        defaultSampleRateHz = sampleRateHz;
    }
}
