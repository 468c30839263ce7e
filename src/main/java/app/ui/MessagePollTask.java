/*
 * Asks the activity to load 20 older messages. If the message count changed, it posts
 * MessageTrimTask on the list view with the old count, so the scroll position is set on a later
 * pass of the UI thread.
 */
package app.ui;

import com.solmetec.dice.MessageActivity;

public class MessagePollTask implements Runnable {
    public final MessageActivity activity;

    public MessagePollTask(MessageActivity inst) {
        activity = inst;
    }

    @Override
    public void run() {
        int previousSize = MessageActivity.getMessages(activity).size();
        activity.loadOlderMessages(20);

        // keep the view near the previous position when older messages were added
        int size = MessageActivity.getMessages(activity).size();
        if (previousSize != size) {
            MessageActivity.getListView(activity).post(new MessageTrimTask(this, previousSize));
        }
    }
}
