/*
 * Builds a type-6 message from the current user, using the conversation's sort time and the
 * activity's current time, with state 0. It then asks the backend to grant message access to the
 * other user, and MessageSendCallback2 handles the reply.
 */
package app.ui;

import app.backend.Backend;
import app.backend.ChatMessage;

import com.solmetec.dice.MessageActivity;

public class MessageSendTask2 implements Runnable {
    public final MessageActivityRef owner;

    public MessageSendTask2(MessageActivityRef owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        ChatMessage message = new ChatMessage(
                MessageActivity.getMyUid(owner.activity),
                null, MessageActivity.getConversation(owner.activity).getSortTime(),
                6,
                true,
                MessageActivity.getCurrentTime(owner.activity));
        message.state = 0;
        Backend.instance.grantMessageAccess(MessageActivity.getOtherUid(owner.activity), new MessageSendCallback2(this, message));
    }
}
