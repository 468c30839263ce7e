/*
 * Clears the activity's stored alert dialog reference when that dialog is dismissed, so the
 * activity no longer holds a closed dialog. The dialog argument is ignored.
 */
package app.ui;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.solmetec.dice.MessageActivity;

public class MessageDialogDismissListener3 implements DialogInterface.OnDismissListener {
    public final MessageActivity activity;

    public MessageDialogDismissListener3(MessageActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onDismiss(DialogInterface dialog) {
        MessageActivity.setAlertDialog(activity, (AlertDialog) null);
    }
}
