/*
 * Handles the backend reply to a chat request from MessageActivity. Success stores the returned
 * ChatGroup as the conversation, stamps and appends the pending message and posts a profile
 * refresh event; errors map known ids to alerts, and a clover shortage also starts a clover
 * transaction fetch.
 */
package app.ui;

import app.backend.Backend;
import app.backend.ChatGroup;
import app.backend.ChatMessage;
import app.backend.User2;
import com.solmetec.dice.Event;
import com.solmetec.dice.Logger;
import com.solmetec.dice.MessageActivity;
import com.solmetec.dice.R;

public class MessageRequestCallback implements Callback {
    public final MessageActivity activity;
    public final ChatMessage chat;

    public MessageRequestCallback(MessageActivity activity, ChatMessage chat) {
        this.activity = activity;
        this.chat = chat;
    }

    @Override
    public void onSuccess(Object data) {
        Result result = (Result) data;
        User2 current = User2.instance;
        if (current == null) {
            return;
        }
        // Must run before the getConversation calls below, which read this new group.
        MessageActivity.setConversation(activity, (ChatGroup) result.data);
        chat.sentAt = MessageActivity.getConversation(activity).updatedAt;
        chat.state = 0;
        current.addGroup(MessageActivity.getConversation(activity));
        activity.appendMessage(chat);
        MessageActivity.getMessageAdapter(activity).notifyDataSetChanged();
        // Posts Event.RefreshProfile on the default EventBus after the list has been updated.
        de.greenrobot.event.EventBus.getDefault().post(new Event.RefreshProfile());
    }

    @Override
    public void onError(String errorId) {
        Logger.d("MessageActivity", "requestChat failed ");
        User2 current = User2.instance;
        if (current == null) {
            return;
        }
        // Deleted and blocked users get their own alert and return early, leaving the message
        // state unchanged.
        if (errorId.equals("deleted_user")) {
            MessageActivity.showAlert(activity, null, activity.getString(R.string.alert_message_deleted_user), true);
            return;
        }
        if (errorId.equals("blocked_user")) {
            MessageActivity.showAlert(activity, null, activity.getString(R.string.alert_message_blocked_user), true);
            return;
        }
        // Unlike the two cases above this branch does not return, so the generic failure alert and
        // state 2 below also apply after the fetch starts.
        if (errorId.equals("not_enough_clover")) {
            MessageActivity.setLoadingVisible(activity, true);
            Backend.instance.fetchCloverTransactions(new MessageSendCallback(this, current));
        }
        // Every other id ends here: the alert text is the send-failed string and the try-again
        // string joined by a space, and the message is set to state 2.
        String message = activity.getString(R.string.message_send_failed) + " " + activity.getString(R.string.please_try_again);
        MessageActivity.showAlert(activity, activity.getString(R.string.alert_title_failed), message, true);
        chat.state = 2;
        MessageActivity.getMessageAdapter(activity).notifyDataSetChanged();
    }
}
