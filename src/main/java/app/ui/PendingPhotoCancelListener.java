/*
 * Throttled cancel button for PendingPhotoUploadActivity that sets RESULT_CANCELED and finishes,
 * so the caller's onActivityResult sees a cancel.
 */
package app.ui;

import android.app.Activity;
import android.view.View;

import com.solmetec.dice.PendingPhotoUploadActivity;

public class PendingPhotoCancelListener extends ThrottledClickListener {
    public final PendingPhotoUploadActivity activity;

    public PendingPhotoCancelListener(PendingPhotoUploadActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onThrottledClick(View view) {
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
