// Stand-in for ML Kit's com.google.firebase.ml.vision.face.FirebaseVisionFace (firebase-ml-vision is not served by
// any registry), written from its caller (RtcInterface only counts the faces found): one face found in an image.
package com.google.firebase.ml.vision.face;

public class FirebaseVisionFace {
    FirebaseVisionFace() {
    }
}
