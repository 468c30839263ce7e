/*
 * When the date picker dialog is dismissed, sets the sign-up activity's stored dialog to null so
 * the activity holds no reference to the closed dialog.
 */
package app.ui;

import android.app.Dialog;
import android.content.DialogInterface;

import com.solmetec.dice.SignUpActivity;

public class SignUpDismissListener2 implements DialogInterface.OnDismissListener {

    public final SignUpActivity activity;

    public SignUpDismissListener2(SignUpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        SignUpActivity.setDatePickerDialog(activity, (Dialog)null);
    }
}
