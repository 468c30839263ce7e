// Stand-in for ML Kit's com.google.firebase.ml.vision.FirebaseVision (firebase-ml-vision is not served by any
// registry), written from its caller (RtcInterface): hands out the on-device face detector. The per-app registry
// is the copy of ML Kit's already in the tree (vision.detector.DetectorRegistry, for the default FirebaseApp).
package com.google.firebase.ml.vision;

import com.google.firebase.ml.vision.face.FirebaseVisionFaceDetector;
import com.google.firebase.ml.vision.face.FirebaseVisionFaceDetectorOptions;

import vision.detector.DetectorRegistry;

public class FirebaseVision {
    private static FirebaseVision instance;

    public final DetectorRegistry registry;

    private FirebaseVision(DetectorRegistry registry) {
        this.registry = registry;
    }

    public static synchronized FirebaseVision getInstance() {
        if (instance == null) {
            instance = new FirebaseVision(DetectorRegistry.getDefaultInstance());
        }
        return instance;
    }

    public FirebaseVisionFaceDetector getVisionFaceDetector(FirebaseVisionFaceDetectorOptions options) {
        return new FirebaseVisionFaceDetector(options);
    }
}
