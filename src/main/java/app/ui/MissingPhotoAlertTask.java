/*
 * Shows the photo moderation message on MissingProfilePhotoActivity, built from two strings joined
 * by a space, unless the activity is already finishing.
 */
package app.ui;

import com.solmetec.dice.MissingProfilePhotoActivity;
import com.solmetec.dice.R;

public class MissingPhotoAlertTask implements Runnable {
    public final MissingProfilePhotoActivity activity;

    public MissingPhotoAlertTask(MissingProfilePhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.isFinishing()) {
            String message = activity.getString(R.string.all_photos_are_moderated) + " " +
                    activity.getString(R.string.please_use_real_photo);
            MissingProfilePhotoActivity.showMessageDialog(activity, message);
        }
    }
}
