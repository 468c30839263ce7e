/*
 * Handles a button in the album screen's dialog by ending the activity with RESULT_OK and no
 * result data.
 */
package app.ui;

import android.app.Activity;
import android.content.DialogInterface;

import com.solmetec.dice.FacebookAlbumActivity;

public class FacebookAlbumCancelListener implements DialogInterface.OnClickListener {
    public final FacebookAlbumActivity activity;

    public FacebookAlbumCancelListener(FacebookAlbumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The result must be set before finish for the caller to receive it.
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
