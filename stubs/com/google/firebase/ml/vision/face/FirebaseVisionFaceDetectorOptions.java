// Stand-in for ML Kit's com.google.firebase.ml.vision.face.FirebaseVisionFaceDetectorOptions (firebase-ml-vision is
// not served by any registry), written from its caller (RtcInterface: Builder().enableTracking().setMinFaceSize()).
package com.google.firebase.ml.vision.face;

public class FirebaseVisionFaceDetectorOptions {
    final boolean trackingEnabled;
    /** Smallest face to find, as a fraction of the image width. */
    final float minFaceSize;

    private FirebaseVisionFaceDetectorOptions(boolean trackingEnabled, float minFaceSize) {
        this.trackingEnabled = trackingEnabled;
        this.minFaceSize = minFaceSize;
    }

    public static class Builder {
        private boolean trackingEnabled;
        private float minFaceSize = 0.1f;

        public Builder() {
        }

        public Builder enableTracking() {
            trackingEnabled = true;
            return this;
        }

        public Builder setMinFaceSize(float minFaceSize) {
            this.minFaceSize = minFaceSize;
            return this;
        }

        public FirebaseVisionFaceDetectorOptions build() {
            return new FirebaseVisionFaceDetectorOptions(trackingEnabled, minFaceSize);
        }
    }
}
