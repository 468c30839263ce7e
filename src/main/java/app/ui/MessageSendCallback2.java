/*
 * Applies the server's reply to a message-access grant to the message screen. The activity is
 * reached through the task and then through the task's activity reference.
 */
package app.ui;

import app.backend.Backend;
import app.backend.ChatMessage;

import com.solmetec.dice.MessageActivity;

import java.util.Date;

public class MessageSendCallback2 implements Callback {
    public final MessageSendTask2 owner;
    public final ChatMessage message;

    public MessageSendCallback2(MessageSendTask2 owner, ChatMessage message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void onSuccess(Object result) {
        Result res = (Result) result;
        // A reply with no data returns before anything changes, including the adapter refresh.
        if (res.data == null) return;

        // The data is the server's time in milliseconds, which becomes the message's send time.
        long serverTime = (long) res.data;
        message.sentAt = new Date(serverTime);
        MessageActivity.getConversation(owner.owner.activity).acl = true;

        owner.owner.activity.saveMessage(message);

        // Updates the conversation with the same type 6 that the task used when it built the
        // message.
        MessageActivity.getConversation(owner.owner.activity).update(
                MessageActivity.getMyUid(owner.owner.activity),
                6,
                message.text,
                message.sentAt);

        MessageActivity.getMessageAdapter(owner.owner.activity).notifyDataSetChanged();
    }

    @Override
    public void onError(String error) {
        // "exists" sets the access flag just as success does, and also marks the other user's
        // profile viewed. Every error, including this one, still refreshes the adapter.
        if (error.equals("exists")) {
            if (Backend.isLoggedIn() && MessageActivity.getConversation(owner.owner.activity) != null) {
                MessageActivity.getConversation(owner.owner.activity).acl = true;
                Backend.instance.markProfileViewed(MessageActivity.getOtherUid(owner.owner.activity));
            }
        }

        MessageActivity.getMessageAdapter(owner.owner.activity).notifyDataSetChanged();
    }
}
