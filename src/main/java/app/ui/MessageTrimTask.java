/*
 * Restores the chat scroll position after older messages have been added, then refreshes the list.
 */
package app.ui;

import com.solmetec.dice.MessageActivity;

public class MessageTrimTask implements Runnable {
    public final MessagePollTask owner;
    public final int previousSize;

    public MessageTrimTask(MessagePollTask o, int size) {
        owner = o;
        previousSize = size;
    }

    @Override
    public void run() {
        // With 25 messages before and 45 after, the position is 45 − 25 − 4 = 16; results below
        // zero become 0.
        MessageActivity.setScrollPosition(owner.activity, Math.max(0, MessageActivity.getMessages(owner.activity).size() - previousSize - 4 - 0));
        MessageActivity.refreshMessageList(owner.activity);
    }
}
