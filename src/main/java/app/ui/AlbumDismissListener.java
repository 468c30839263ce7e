/*
 * Clears the album activity's dialog field when the dialog is dismissed, so the activity no longer
 * references a closed dialog.
 */
package app.ui;

import android.content.DialogInterface;

import com.solmetec.dice.FacebookAlbumActivity;

public class AlbumDismissListener implements DialogInterface.OnDismissListener {
    public final FacebookAlbumActivity activity;

    public AlbumDismissListener(FacebookAlbumActivity inst) { activity = inst; }

    @Override
    public void onDismiss(DialogInterface dialog) {
        this.activity.dialog = null;
    }
}
