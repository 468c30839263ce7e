/*
 * Routes chat message events to MessageActivity: only messages with state 2 are handled, with type
 * 0 going to the text handler and type 2 to the tip handler; all others are ignored.
 */
package app.ui;

import app.backend.ChatMessage;

import com.solmetec.dice.MessageActivity;

public class MessageEventListener implements MessageAdapter3.ActionListener {
    public final MessageActivity activity;

    public MessageEventListener(MessageActivity inst) {
        activity = inst;
    }

    public void onMessageEvent(ChatMessage message) {
        if (message.state == 2) {
            if (message.type == 0) {
                MessageActivity.handleTextMessage(activity, message);
            } else if (message.type == 2) {
                MessageActivity.handleTipMessage(activity, message);
            }
        }
    }
}
