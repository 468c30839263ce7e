/*
 * Clears the profile edit activity's stored alert dialog on dismissal, so the activity no longer
 * keeps a reference to a closed dialog.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.support.v7.app.AlertDialog;

import com.solmetec.dice.ProfileEditActivity;

public class ProfileDialogDismissListener implements OnDismissListener {
    
    public final ProfileEditActivity activity;
    
    public ProfileDialogDismissListener(ProfileEditActivity owner) {
        activity = owner;
    }
    
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        ProfileEditActivity.setAlertDialog(activity, (AlertDialog)null);
    }
}
