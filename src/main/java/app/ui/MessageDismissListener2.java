/*
 * Clears the message screen's stored dialog reference when the dialog is dismissed, so the
 * activity no longer holds a dialog that has closed.
 */
package app.ui;

import android.app.Dialog;
import android.content.DialogInterface;

import com.solmetec.dice.MessageActivity;

public class MessageDismissListener2 implements DialogInterface.OnDismissListener {
    public final MessageActivity activity;

    public MessageDismissListener2(MessageActivity messageActivity) {
        this.activity = messageActivity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The null is cast to Dialog so the call matches the setter's parameter type.
        MessageActivity.setDialog(activity, (Dialog) null);
    }
}
