/*
 * When its dialog is dismissed, clears the activity's stored AlertDialog reference so the activity
 * no longer holds the closed dialog.
 */
package app.ui;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.solmetec.dice.ProfileEditActivity;

public class ProfileDialogDismissListener2 implements DialogInterface.OnDismissListener {
    public final ProfileEditActivity activity;

    public ProfileDialogDismissListener2(ProfileEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        ProfileEditActivity.setAlertDialog(activity, (AlertDialog) null);
    }
}
