/*
 * Clears the profile edit activity's stored alert dialog when that dialog is dismissed, so the
 * activity no longer holds a closed dialog.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.support.v7.app.AlertDialog;

import com.solmetec.dice.ProfileEditActivity;

public class ProfileDialogCloseListener implements OnDismissListener {
    
    public final ProfileEditActivity activity;
    
    public ProfileDialogCloseListener(ProfileEditActivity owner) {
        activity = owner;
    }
    
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        ProfileEditActivity.setAlertDialog(activity, (AlertDialog)null);
    }
}
