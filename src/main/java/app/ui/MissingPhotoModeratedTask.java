/*
 * Runnable for MissingProfilePhotoActivity that shows a dialog saying all photos are moderated,
 * followed by a safety note, joined with a space.
 */
package app.ui;

import com.solmetec.dice.MissingProfilePhotoActivity;
import com.solmetec.dice.R;

public class MissingPhotoModeratedTask implements Runnable {
    public final MissingProfilePhotoActivity activity;

    public MissingPhotoModeratedTask(MissingProfilePhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The check skips the dialog when the activity is already finishing, since showing a
        // dialog on a finishing activity can fail.
        if (!activity.isFinishing()) {
            String message = new StringBuilder().append(activity.getString(R.string.all_photos_are_moderated)).append(" ").append(activity.getString(R.string.moderated_safety)).toString();
            MissingProfilePhotoActivity.showMessageDialog(activity, message);
        }
    }
}
