/*
 * Runnable that, unless the sign-up activity is finishing, stores a new photo path and starts the
 * pending upload screen for a result, passing the source uri and that path.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;

import com.solmetec.dice.PendingPhotoUploadActivity;
import com.solmetec.dice.SignUpActivity;

public class PhotoUploadLauncher implements Runnable {
    public final SignUpActivity activity;
    public final Uri uri;

    public PhotoUploadLauncher(SignUpActivity activity, Uri uri) {
        this.activity = activity;
        this.uri = uri;
    }

    @Override
    public void run() {
        if (!this.activity.isFinishing()) {
            // The path is the files directory plus a millisecond timestamp and .jpg, so runs at
            // different times get different file names.
            SignUpActivity.setPhotoPath(this.activity, activity.getFilesDir().getPath() + "/" + System.currentTimeMillis() + ".jpg");
            Intent intent = new Intent(this.activity, PendingPhotoUploadActivity.class);
            intent.putExtra("uri", uri.toString());
            intent.putExtra("path", SignUpActivity.getPhotoPath(activity));
            // The result returns under request code 107; ProfilePhotoLoader builds its file from
            // this stored path.
            activity.startActivityForResult(intent, 107);
        }
    }
}
