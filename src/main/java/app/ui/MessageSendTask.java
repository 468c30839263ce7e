/*
 * Sends one chat message through the backend and hands all UI work to the activity's main handler.
 * A returned timestamp updates the message and the conversation and posts MessageRefreshTask; a
 * null timestamp posts MessageDeletedUserTask. Nothing happens when the backend is not logged in.
 */
package app.ui;

import app.backend.Backend;
import app.backend.ChatMessage;
import com.solmetec.dice.MessageActivity;

import java.util.Date;

public class MessageSendTask implements Runnable {
    public final MessageActivity activity;
    public final ChatMessage chat;

    public MessageSendTask(MessageActivity activity, ChatMessage y) {
        this.activity = activity;
        this.chat = y;
    }

    @Override
    public void run() {
        if (Backend.isLoggedIn()) {
            Date sentAt = Backend.instance.sendMessage(MessageActivity.getConversation(this.activity), this.chat.text, MessageActivity.getOtherUid(this.activity));
            if (sentAt != null) {
                // true when the message was in neither state 0 nor 1 before this send
                boolean failure = this.chat.state != 1 && this.chat.state != 0;
                this.chat.state = 0;
                this.chat.sentAt = sentAt;
                // Updates the conversation summary with this text and time before the message is
                // appended.
                MessageActivity.getConversation(this.activity).update(MessageActivity.getUserId(this.activity), 2, this.chat.text, this.chat.sentAt);
                this.activity.appendMessage(this.chat);
                // The flag computed above decides whether MessageRefreshTask marks the chat
                // delivered.
                MessageActivity.getMainHandler(this.activity).post(new MessageRefreshTask(this, failure));
                return;
            }
            MessageActivity.getMainHandler(this.activity).post(new MessageDeletedUserTask(this));
        }
    }
}
