/*
 * Send handler for the message screen: it trims the typed text and ignores blank input, then shows
 * progress, empties the field and takes one of three paths. With no login state the message is
 * added and sent at once; with one, if it is not online and three or more messages are already
 * listed, sending is refused with a wait-for-reply alert, otherwise the message is added and
 * queued.
 */
package app.ui;

import android.text.TextUtils;
import android.view.View;

import app.backend.ChatMessage;

import com.solmetec.dice.MessageActivity;
import com.solmetec.dice.R;

import java.util.Date;

public class MessageSendClickListener implements View.OnClickListener {
    public final MessageActivity activity;

    public MessageSendClickListener(MessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        String text = MessageActivity.getMessageEdit(activity).getText().toString().trim();

        if (TextUtils.isEmpty(text)) {
            return;
        }

        MessageActivity.showProgressDialog(activity);
        MessageActivity.getMessageEdit(activity).setText("");

        if (MessageActivity.getLoginState(activity) != null) {
            // Example: not online with 2 listed messages queues the text; with 3 the alert appears
            // and the already cleared text is not sent.
            if (!MessageActivity.getLoginState(activity).isOnline() && MessageActivity.getMessages(activity) != null &&
                    MessageActivity.getMessages(activity).size() >= 3) {
                MessageActivity.setRestricted(activity);

                String title = activity.getString(R.string.alert_title_wait_for_reply);
                String message = activity.getString(R.string.alert_message_wait_for_reply, MessageActivity.getDisplayName(activity));

                MessageActivity.showAlert(activity, title, message, false);
            } else {
                ChatMessage msg = new ChatMessage(MessageActivity.getMyUid(activity), text, new Date(),
                        2, true);

                activity.addMessage(msg);
                MessageActivity.queueMessage(activity, msg);
            }
        } else {
            ChatMessage msg = new ChatMessage(MessageActivity.getMyUid(activity), text, new Date(),
                    0, true);

            activity.addMessage(msg);
            MessageActivity.sendMessage(activity, msg);
        }
    }
}
