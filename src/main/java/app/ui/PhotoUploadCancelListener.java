/*
 * On a click delivered through ThrottledClickListener, marks the photo upload activity's result as
 * canceled and closes it.
 */
package app.ui;

import android.app.Activity;
import android.view.View;

import com.solmetec.dice.PhotoUploadActivity;

public class PhotoUploadCancelListener extends ThrottledClickListener {

    public final PhotoUploadActivity activity;

    public PhotoUploadCancelListener(PhotoUploadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onThrottledClick(View v) {
        // The result must be set before finish() for the caller to receive RESULT_CANCELED.
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();

    }
}
