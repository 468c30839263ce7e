/*
 * On dismissal, sets the album activity's dialog field back to null, where it stays until another
 * dialog is stored there.
 */
package app.ui;

import android.content.DialogInterface;

import com.solmetec.dice.FacebookAlbumActivity;

public class AlbumDismissResetListener implements DialogInterface.OnDismissListener {
    public final FacebookAlbumActivity activity;

    public AlbumDismissResetListener(FacebookAlbumActivity inst) { activity = inst; }

    @Override
    public void onDismiss(DialogInterface dialog) {
        this.activity.dialog = null;
    }
}
