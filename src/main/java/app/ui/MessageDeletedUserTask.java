/*
 * Main-thread follow-up when sending a message returns no timestamp: it sets the chat to state 2,
 * refreshes the list, and may alert that the other user was deleted.
 */
package app.ui;

import app.backend.User2;
import com.solmetec.dice.MessageActivity;
import com.solmetec.dice.R;

public class MessageDeletedUserTask implements Runnable {
    public final MessageSendTask holder;

    public MessageDeletedUserTask(MessageSendTask holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        holder.chat.state = 2;
        MessageActivity.getMessageAdapter(holder.activity).notifyDataSetChanged();
        User2 current = User2.instance;
        // Stops after the list refresh when there is no current user or no other uid.
        if (current == null || MessageActivity.getOtherUid(holder.activity) == null) {
            return;
        }
        String otherUid = MessageActivity.getOtherUid(holder.activity);
        // The alert appears only when the current user's flags hold an entry for the other uid; a
        // null flags map counts as no entry.
        boolean otherFlag = current.flags != null && current.flags.get(otherUid) != null;
        if (otherFlag) {
            MessageActivity.showAlert(holder.activity, null, holder.activity.getString(R.string.alert_message_deleted_user), true);
        }
    }
}
