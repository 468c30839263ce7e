/*
 * When the dialog is dismissed, sets the ProfileActivity's stored block dialog to null through its
 * static setter, so the activity no longer refers to the closed AlertDialog.
 */
package app.ui;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.solmetec.dice.ProfileActivity;

public class ProfileDismissListener implements DialogInterface.OnDismissListener {
    public final ProfileActivity activity;

    public ProfileDismissListener(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        ProfileActivity.setBlockDialog(this.activity, (AlertDialog) null);
    }
}
