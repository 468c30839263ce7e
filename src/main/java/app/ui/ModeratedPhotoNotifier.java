/*
 * Shows a dialog in the album screen saying that all photos are moderated, followed by the
 * moderated-safety text; nothing is shown once the activity is finishing.
 */
package app.ui;

import com.solmetec.dice.FacebookAlbumActivity;
import com.solmetec.dice.R;

public class ModeratedPhotoNotifier implements Runnable {
    public final FacebookAlbumActivity activity;

    public ModeratedPhotoNotifier(FacebookAlbumActivity inst) { activity = inst; }

    @Override
    public void run() {
        if (activity.isFinishing()) {
            return;
        }
        String message = activity.getString(R.string.all_photos_are_moderated)
                    + " " + activity.getString(R.string.moderated_safety);
        FacebookAlbumActivity.showMessageDialog(activity, message);
    }
}
