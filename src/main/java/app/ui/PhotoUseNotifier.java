/*
 * Shows a dialog in the album screen that joins the all-photos-moderated text with a request to
 * use a real photo; it does nothing if the activity is already finishing.
 */
package app.ui;

import com.solmetec.dice.FacebookAlbumActivity;
import com.solmetec.dice.R;

public class PhotoUseNotifier implements Runnable {
    public final FacebookAlbumActivity activity;

    public PhotoUseNotifier(FacebookAlbumActivity inst) { activity = inst; }

    @Override
    public void run() {
        if (activity.isFinishing()) {
            return;
        }
        String message = activity.getString(R.string.all_photos_are_moderated)
                + " " + activity.getString(R.string.please_use_real_photo);
        FacebookAlbumActivity.showMessageDialog(activity, message);
    }
}
