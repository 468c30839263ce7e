/*
 * Responds to any dialog button (which is ignored) by starting photo selection with argument 1 on
 * the profile editor.
 */
package app.ui;

import android.content.DialogInterface;

import app.backend.User2;
import com.solmetec.dice.ProfileEditActivity;

public class GenderDialogClickListener implements DialogInterface.OnClickListener {
    public final ProfileEditActivity activity;

    public GenderDialogClickListener(ProfileEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Mb accounts go straight to the gallery picker; every other account first gets a dialog
        // to choose the gallery.
        if (User2.isMbAccount()) {
            ProfileEditActivity.openGalleryPicker(this.activity, 1);
        } else {
            ProfileEditActivity.showChooseGalleryDialog(this.activity, 1);
        }
    }
}
