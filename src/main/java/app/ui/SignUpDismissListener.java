/*
 * When the dialog it is attached to is dismissed, clears the sign-up activity's stored progress
 * dialog so the activity no longer holds it.
 */
package app.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.solmetec.dice.SignUpActivity;

public class SignUpDismissListener implements DialogInterface.OnDismissListener {
    public final SignUpActivity activity;

    public SignUpDismissListener(SignUpActivity signUpActivity) {
        this.activity = signUpActivity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        SignUpActivity.setProgressDialog(this.activity, (ProgressDialog) null);
    }
}
