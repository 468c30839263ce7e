/*
 * When the dialog is dismissed, sets the MomentActivity's stored progress dialog to null through
 * the activity's static setter, dropping its reference to the dialog.
 */
package app.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.solmetec.dice.MomentActivity;

public class MomentDismissListener implements DialogInterface.OnDismissListener {
    public final MomentActivity activity;

    public MomentDismissListener(MomentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        MomentActivity.setProgressDialog(activity, (ProgressDialog) null);
    }

}
