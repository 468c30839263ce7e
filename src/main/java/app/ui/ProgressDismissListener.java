/*
 * Dismiss handler that clears the message activity's progress dialog reference when that dialog
 * closes, so the activity holds no closed dialog.
 */
package app.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.solmetec.dice.MessageActivity;

public class ProgressDismissListener implements DialogInterface.OnDismissListener {
    public final MessageActivity activity;

    public ProgressDismissListener(MessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        MessageActivity.setProgressDialog(this.activity, (ProgressDialog) null);
    }
}
