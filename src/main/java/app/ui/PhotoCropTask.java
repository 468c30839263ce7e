/*
 * Crops, scales and saves the photo chosen in PendingPhotoUploadActivity. It then hands the result
 * back to the activity on the UI thread through PhotoUploadResultTask. The path passed on is null
 * when the JPEG was written, and the literal "unknown" when writing failed.
 */
package app.ui;

import android.graphics.Bitmap;

import com.solmetec.dice.MainActivity;
import com.solmetec.dice.PendingPhotoUploadActivity;
import util.DateUtils;

import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoCropTask implements Runnable {
    public final PendingPhotoSubmitListener listener;

    public PhotoCropTask(PendingPhotoSubmitListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        Bitmap cropped = PendingPhotoUploadActivity.getCropView(listener.activity).getCroppedBitmap();
        // With no crop available, the activity finishes with result code 7 and nothing is written.
        if (cropped == null) {
            listener.activity.setResult(7);
            listener.activity.finish();
            return;
        }

        // The target size is 320 on devices flagged as low resolution in MainActivity, and 640
        // otherwise.
        int size = MainActivity.lowResDevice ? 320 : 640;
        Bitmap scaled = DateUtils.scaleBitmap(cropped, size);
        String path = "unknown";
        if (scaled == null) {
            PendingPhotoUploadActivity.finishWithResult(listener.activity, path);
            return;
        }

        boolean success = true;
        FileOutputStream fOut = null;

        try {
            fOut = new FileOutputStream(PendingPhotoUploadActivity.getImagePath(listener.activity));
            // The photo is written as a JPEG at quality 60 to the activity's image path. Any
            // exception while opening or writing marks the save as failed.
            scaled.compress(Bitmap.CompressFormat.JPEG, 60, fOut);
        } catch (Exception e) {
            success = false;
            e.printStackTrace();
        } finally {
            // The stream is closed in finally even when compress threw; a close failure is only
            // printed and does not change success.
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // The meaning is inverted: null signals success, and "unknown" signals a failed write.
        String finalPath = success ? null : path;

        // Finishing is routed through runOnUiThread so the activity result is set and finish is
        // called on the UI thread.
        listener.activity.runOnUiThread(new PhotoUploadResultTask(PhotoCropTask.this, finalPath));
    }
}
