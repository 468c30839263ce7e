// Stand-in for the old WebRTC (libjingle) org.webrtc.VideoCapturerAndroid (served by no registry), written from
// its caller (RtcInterface). The camera is a device and is not rebuilt: the capturer offers the usual Camera1
// preview sizes and hands the native engine a non-zero handle.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class VideoCapturerAndroid {
    private static long lastHandle;
    private final String deviceName;
    private final CameraErrorHandler errorHandler;

    public interface CameraErrorHandler {
        void onCameraError(String errorDescription);
    }

    private VideoCapturerAndroid(String deviceName, CameraErrorHandler errorHandler) {
        this.deviceName = deviceName;
        this.errorHandler = errorHandler;
    }

    public static VideoCapturerAndroid create(String deviceName, CameraErrorHandler errorHandler) {
        if (deviceName == null) {
            return null;
        }
        return new VideoCapturerAndroid(deviceName, errorHandler);
    }

    public List<CameraEnumerationAndroid.CaptureFormat> getSupportedFormats() {
        List<CameraEnumerationAndroid.CaptureFormat> formats = new ArrayList<>();
        formats.add(new CameraEnumerationAndroid.CaptureFormat(640, 480));
        formats.add(new CameraEnumerationAndroid.CaptureFormat(352, 288));
        formats.add(new CameraEnumerationAndroid.CaptureFormat(320, 240));
        formats.add(new CameraEnumerationAndroid.CaptureFormat(176, 144));
        return formats;
    }

    // No camera is opened here, so there is nothing to release.
    public void dispose() {
    }

    public synchronized long takeNativeVideoCapturer() {
        return ++lastHandle;
    }
}
