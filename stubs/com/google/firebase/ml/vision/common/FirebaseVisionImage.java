// Stand-in for ML Kit's com.google.firebase.ml.vision.common.FirebaseVisionImage (firebase-ml-vision is not served
// by any registry), written from its caller (RtcInterface: FirebaseVisionImage.fromBitmap). The image holder
// itself is the copy of this class already in the tree (vision.image.VisionImage); this adds the factory.
package com.google.firebase.ml.vision.common;

import android.graphics.Bitmap;

import vision.image.VisionImage;

public class FirebaseVisionImage extends VisionImage {
    private FirebaseVisionImage(Bitmap bitmap) {
        super(bitmap);
    }

    public static FirebaseVisionImage fromBitmap(Bitmap bitmap) {
        return new FirebaseVisionImage(bitmap);
    }
}
