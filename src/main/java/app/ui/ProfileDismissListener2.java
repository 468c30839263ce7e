/*
 * Clears ProfileActivity's stored report dialog when the dialog is dismissed, so later code finds
 * no dialog rather than a closed one.
 */
package app.ui;

import android.app.Dialog;
import android.content.DialogInterface;

import com.solmetec.dice.ProfileActivity;

public class ProfileDismissListener2 implements DialogInterface.OnDismissListener {
    public final ProfileActivity activity;

    public ProfileDismissListener2(ProfileActivity inst) {
        activity = inst;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        ProfileActivity.setReportDialog(activity, (Dialog) null);
    }
}
