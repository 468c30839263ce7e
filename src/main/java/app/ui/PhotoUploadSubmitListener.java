/*
 * Submit click handler: if the crop view holds an image, it shows the activity's progress dialog
 * and runs PhotoUploadTask on a new thread, keeping the blocking network work off the UI thread.
 * Without an image the click does nothing.
 */
package app.ui;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.solmetec.dice.PhotoUploadActivity;

public class PhotoUploadSubmitListener extends ThrottledClickListener {

    public final PhotoUploadActivity activity;

    public PhotoUploadSubmitListener(PhotoUploadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onThrottledClick(View v) {

        final Drawable drawable = PhotoUploadActivity.getCropImageView(activity).getDrawable();
        if (drawable != null) {
            activity.showProgressDialog();

            new Thread(new PhotoUploadTask(this)).start();
        }
    }
}
