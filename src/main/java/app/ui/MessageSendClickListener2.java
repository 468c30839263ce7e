/*
 * Send button on the message popup. It sends the prepared request to the current recipient under
 * "messages", then closes the popup.
 */
package app.ui;

import android.view.View;

import com.solmetec.dice.MessageActivity;

public class MessageSendClickListener2 implements View.OnClickListener {
    public final MessageActivity activity;

    public MessageSendClickListener2(MessageActivity messageActivity) {
        this.activity = messageActivity;
    }

    @Override
    public void onClick(View v) {
        // The recipient and request data are read from the activity at click time, before the
        // popup is dismissed.
        MessageActivity.sendRequest(activity, MessageActivity.getRecipient(activity), "messages", MessageActivity.getRequestData(activity));
        MessageActivity.getPopupDialog(activity).dismiss();
    }
}
