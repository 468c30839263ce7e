/*
 * Throttled submit for PendingPhotoUploadActivity that starts PhotoCropTask on a new thread, but
 * only when the crop view holds a drawable; without an image the click is ignored.
 */
package app.ui;

import android.view.View;

import com.solmetec.dice.PendingPhotoUploadActivity;

public class PendingPhotoSubmitListener extends ThrottledClickListener {
    public final PendingPhotoUploadActivity activity;

    public PendingPhotoSubmitListener(PendingPhotoUploadActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onThrottledClick(View view) {
        if (PendingPhotoUploadActivity.getCropView(activity).getDrawable() != null) {
            new Thread(new PhotoCropTask(this)).start();
        }
    }
}
