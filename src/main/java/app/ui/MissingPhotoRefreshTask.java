/*
 * Runs after a photo upload from MissingProfilePhotoActivity, if the activity is not finishing. It
 * asks for a profile refresh over EventBus. If the shared User2 instance exists and is available,
 * it marks the user ready and shows the under-review dialog; otherwise it closes the activity.
 */
package app.ui;

import app.backend.User2;
import com.solmetec.dice.Event;
import com.solmetec.dice.MissingProfilePhotoActivity;

public class MissingPhotoRefreshTask implements Runnable {
    public final MissingProfilePhotoActivity activity;

    public MissingPhotoRefreshTask(MissingProfilePhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.isFinishing()) {
            de.greenrobot.event.EventBus.getDefault().post(new Event.RefreshProfile());

            User2 user = User2.instance;
            if (user != null && user.isAvailable()) {
                // ready is set before the dialog is shown, so code reading User2.instance already
                // sees the flag while the dialog is up.
                user.ready = true;
                MissingProfilePhotoActivity.displayUnderReviewDialog(activity);
            } else {
                activity.finish();
            }
        }
    }
}
