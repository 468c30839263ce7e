/*
 * Runs on the UI thread with the outcome of PhotoCropTask. A non-null path is passed to
 * PendingPhotoUploadActivity.finishWithResult. A null path, which marks a saved photo, finishes
 * the activity with RESULT_OK.
 */
package app.ui;

import android.app.Activity;

import com.solmetec.dice.PendingPhotoUploadActivity;

public class PhotoUploadResultTask implements Runnable {
    public final PhotoCropTask task;
    public final String path;

    public PhotoUploadResultTask(PhotoCropTask task, String path) {
        this.task = task;
        this.path = path;
    }

    @Override
    public void run() {
        String path = this.path;
        if (path != null) {
            PendingPhotoUploadActivity.finishWithResult(task.listener.activity, path);
        } else {
            task.listener.activity.setResult(Activity.RESULT_OK);
            task.listener.activity.finish();
        }
    }
}
