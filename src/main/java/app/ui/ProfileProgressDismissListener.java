/*
 * When the profile progress dialog is dismissed, by any means, clears the activity's reference to
 * it.
 */
package app.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.solmetec.dice.ProfileEditActivity;

public class ProfileProgressDismissListener implements DialogInterface.OnDismissListener {
    public final ProfileEditActivity activity;

    public ProfileProgressDismissListener(ProfileEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        ProfileEditActivity.setProgressDialog(activity, (ProgressDialog) null);
    }
}
