/*
 * Click handler that sends a "photos" report about the chat's other user, with their display name,
 * and then dismisses the active dialog.
 */
package app.ui;

import android.view.View;

import com.solmetec.dice.MessageActivity;

public class ReportPhotosClickListener implements View.OnClickListener {
    public final MessageActivity activity;

    public ReportPhotosClickListener(MessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        MessageActivity.sendReport(activity, MessageActivity.getOtherUid(activity), "photos",
                MessageActivity.getDisplayName(activity));
        MessageActivity.getActiveDialog(activity).dismiss();
    }
}
