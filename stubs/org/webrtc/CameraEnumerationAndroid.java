// Stand-in for the old WebRTC (libjingle) org.webrtc.CameraEnumerationAndroid (served by no registry), written
// from its caller (RtcInterface): names the front and back cameras that android.hardware.Camera reports.
package org.webrtc;

import android.hardware.Camera;

public class CameraEnumerationAndroid {

    public static class CaptureFormat {
        public final int width;
        public final int height;

        public CaptureFormat(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public static String getNameOfFrontFacingDevice() {
        return getNameOfDevice(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    public static String getNameOfBackFacingDevice() {
        return getNameOfDevice(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    private static String getNameOfDevice(int facing) {
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            try {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(i, info);
                if (info.facing == facing) {
                    return "Camera " + i + ", Facing "
                            + (facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? "front" : "back")
                            + ", Orientation " + info.orientation;
                }
            } catch (RuntimeException e) {
                // a camera that cannot be queried is skipped
            }
        }
        return null;
    }
}
