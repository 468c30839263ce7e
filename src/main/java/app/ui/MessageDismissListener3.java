/*
 * Dismiss handler that clears the activity's stored alert dialog and then finishes the activity.
 * Closing the dialog by any means therefore also closes the screen.
 */
package app.ui;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.solmetec.dice.MessageActivity;

public class MessageDismissListener3 implements DialogInterface.OnDismissListener {
    public final MessageActivity activity;

    public MessageDismissListener3(MessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        MessageActivity.setAlertDialog(activity, (AlertDialog)null);
        activity.finish();
    }
}
