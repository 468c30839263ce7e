/*
 * Dismiss handler for a message screen dialog. It clears the activity's alert dialog reference
 * and, when built with finishOnDismiss set, also closes the activity.
 */
package app.ui;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.solmetec.dice.MessageActivity;

public class MessageDialogDismissListener2 implements DialogInterface.OnDismissListener {
    public final MessageActivity activity;
    public final boolean finishOnDismiss;

    public MessageDialogDismissListener2(MessageActivity activity, boolean finishOnDismiss) {
        this.activity = activity;
        this.finishOnDismiss = finishOnDismiss;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // The reference is cleared before the finish check, so it is dropped in both cases.
        MessageActivity.setAlertDialog(this.activity, (AlertDialog) null);
        if (this.finishOnDismiss) {
            this.activity.finish();
        }
    }
}
