/*
 * When the gallery dialog is dismissed, clears the activity's stored reference to it, so the
 * activity no longer holds a closed dialog.
 */
package app.ui;

import android.app.Dialog;
import android.content.DialogInterface;

import com.solmetec.dice.ProfileEditActivity;

public class ProfileEditDismissListener implements DialogInterface.OnDismissListener {
    public final ProfileEditActivity activity;

    public ProfileEditDismissListener(ProfileEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        ProfileEditActivity.setGalleryDialog(activity, (Dialog) null);
    }
}
