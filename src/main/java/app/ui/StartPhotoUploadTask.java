/*
 * Opens PhotoUploadActivity for the chosen image unless MissingProfilePhotoActivity is finishing,
 * passing the uri as a string and post_method 1. Request code 107 lets the activity match the
 * returned result.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;

import com.solmetec.dice.MissingProfilePhotoActivity;
import com.solmetec.dice.PhotoUploadActivity;

public class StartPhotoUploadTask implements Runnable {
    public final MissingProfilePhotoActivity activity;
    public final Uri uri;

    public StartPhotoUploadTask(MissingProfilePhotoActivity activity, Uri uri) {
        this.activity = activity;
        this.uri = uri;
    }

    @Override
    public void run() {
        if (!activity.isFinishing()) {
            Intent cropIntent = new Intent(activity, PhotoUploadActivity.class);
            cropIntent.putExtra("post_method", 1);
            cropIntent.putExtra("uri", uri.toString());
            activity.startActivityForResult(cropIntent, 107);
        }
    }
}
