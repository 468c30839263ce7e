/*
 * Handles the button press on the call-ended dialog. It starts the activity's delayed dismissal
 * with the call-ended message, writes a debug log entry, then ends the call immediately.
 */
package app.ui;

import android.content.DialogInterface;

import com.solmetec.dice.Logger;
import com.solmetec.dice.R;
import com.solmetec.dice.VideoChatActivity;

public class CallEndedDialogListener implements DialogInterface.OnClickListener {

    public final VideoChatActivity activity;

    public CallEndedDialogListener(VideoChatActivity videoChatActivity) {
        activity = videoChatActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dismissal is queued before the call is torn down, so the call-ended message is already
        // scheduled when the call actually ends.
        VideoChatActivity.dismissWithDelay(activity, R.string.call_ended);
        Logger.d("VideoChatActivity", "callend 6");
        VideoChatActivity.endCallNow(activity);
    }
}
