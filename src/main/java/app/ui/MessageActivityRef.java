/*
 * Holds a MessageActivity so send tasks and their callbacks can reach it through owner.activity.
 */
package app.ui;

import com.solmetec.dice.MessageActivity;

public class MessageActivityRef implements MessageAdapter3.ResendListener {
    public final MessageActivity activity;

    public MessageActivityRef(MessageActivity activity) {
        this.activity = activity;
    }
}
