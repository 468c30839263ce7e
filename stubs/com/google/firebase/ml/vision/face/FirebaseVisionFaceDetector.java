// Stand-in for ML Kit's com.google.firebase.ml.vision.face.FirebaseVisionFaceDetector (firebase-ml-vision and its
// face model are not served by any registry), written from its caller (RtcInterface). Without the model it tells
// only what skin colour shows: it reports one face when skin-coloured pixels cover at least the area of a face of
// the options' minimum size, and none otherwise. It reads the image as ML Kit does, through the frame the image
// holder builds (vision.image.VisionImage.getCachedInput -> frame.VisionFrame). The returned Task is already
// complete, so the caller's listeners run as soon as they are added; a failure to read the image completes it with
// a vision.exception.DetectionException.
package com.google.firebase.ml.vision.face;

import android.graphics.Bitmap;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;

import java.util.ArrayList;
import java.util.List;

import frame.VisionFrame;
import vision.exception.DetectionException;

public class FirebaseVisionFaceDetector {
    private static final int GRID = 64;
    private final FirebaseVisionFaceDetectorOptions options;

    public FirebaseVisionFaceDetector(FirebaseVisionFaceDetectorOptions options) {
        this.options = options;
    }

    public Task<List<FirebaseVisionFace>> detectInImage(FirebaseVisionImage image) {
        try {
            VisionFrame frame = image.getCachedInput(true, false);
            Bitmap bitmap = frame.bitmap;
            List<FirebaseVisionFace> faces = new ArrayList<>();
            if (skinFraction(bitmap) >= options.minFaceSize * options.minFaceSize) {
                faces.add(new FirebaseVisionFace());
            }
            return Tasks.forResult(faces);
        } catch (RuntimeException e) {
            return Tasks.forException(new DetectionException("Failed to run face detector.", 13, e));
        }
    }

    /** Share of sampled pixels (on a grid of at most 64 x 64) whose colour is a skin tone. */
    private static float skinFraction(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int stepsX = Math.min(GRID, width);
        int stepsY = Math.min(GRID, height);
        if (stepsX == 0 || stepsY == 0) {
            return 0;
        }
        int skin = 0;
        for (int j = 0; j < stepsY; j++) {
            for (int i = 0; i < stepsX; i++) {
                int pixel = bitmap.getPixel(i * width / stepsX, j * height / stepsY);
                int r = (pixel >> 16) & 0xff;
                int g = (pixel >> 8) & 0xff;
                int b = pixel & 0xff;
                int max = Math.max(r, Math.max(g, b));
                int min = Math.min(r, Math.min(g, b));
                if (r > 95 && g > 40 && b > 20 && max - min > 15 && Math.abs(r - g) > 15 && r > g && r > b) {
                    skin++;
                }
            }
        }
        return skin / (float) (stepsX * stepsY);
    }
}
