/*
 * Main-thread list refresh posted by MessageSendTask after a send returns a timestamp; it first
 * marks the chat delivered when the flag is set.
 */
package app.ui;

import com.solmetec.dice.MessageActivity;

public class MessageRefreshTask implements Runnable {
    public final MessageSendTask holder;
    public final boolean success;

    public MessageRefreshTask(MessageSendTask holder, boolean success) {
        this.holder = holder;
        this.success = success;
    }

    @Override
    public void run() {
        // The flag is MessageSendTask's value for a message that was in neither state 0 nor 1
        // before the send.
        if (success) {
            holder.activity.markDelivered(holder.chat);
        }
        MessageActivity.getMessageAdapter(holder.activity).notifyDataSetChanged();
    }
}
