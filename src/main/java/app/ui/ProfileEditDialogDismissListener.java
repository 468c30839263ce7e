/*
 * When the options dialog is dismissed, clears the activity's reference to it. ProfileSaveCallback
 * checks that reference for null before dismissing.
 */
package app.ui;

import android.app.Dialog;
import android.content.DialogInterface;

import com.solmetec.dice.ProfileEditActivity;

public class ProfileEditDialogDismissListener implements DialogInterface.OnDismissListener {
    public final ProfileEditActivity activity;

    public ProfileEditDialogDismissListener(ProfileEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        ProfileEditActivity.setOptionsDialog(activity, (Dialog) null);
    }
}
