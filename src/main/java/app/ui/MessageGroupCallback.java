/*
 * Handles the result of a chat group refresh for MessageActivity, given the time since which
 * changes matter. A newer group flags the group and reloads the messages. A deleted or blocked
 * peer gets an alert, and any other error flags the group as failed.
 */
package app.ui;

import app.backend.ChatGroup;
import com.solmetec.dice.MessageActivity;
import com.solmetec.dice.R;

public class MessageGroupCallback implements Callback
{
    public final MessageActivity activity;
    public final long since;

    public MessageGroupCallback(MessageActivity activity, long since)
    {
        this.activity = activity;
        this.since = since;
    }

    @Override
    public void onSuccess(Object result)
    {
        ChatGroup group = (ChatGroup) ((Result) result).data;
        // Only a strict increase counts, so an updatedAt equal to since leaves the screen
        // unchanged.
        if (group.updatedAt.getTime() > since)
        {
            MessageActivity.getGroup(activity).setError(true, "logged in");
            MessageActivity.refreshMessages(activity);
        }
    }

    @Override
    public void onError(String msg)
    {
        int command = -1;
        // msg must be non-null. Each case confirms with equals, so a string that only shares the
        // hash leaves command at -1 and reaches the default branch.
        switch (msg.hashCode())
        {
            case -292643791:
                if (msg.equals("deleted_user"))
                {
                    command = 0;
                    break;
                }
            case -19589570:
                if (msg.equals("blocked_user"))
                {
                    command = 1;
                    break;
                }
        }

        switch (command)
        {
            case 0:
                MessageActivity.showAlert(activity, null, activity.getString(R.string.alert_message_deleted_user), true);
                break;
            case 1:
                MessageActivity.showAlert(activity, null, activity.getString(R.string.alert_message_blocked_user), true);
                break;
            default:
                MessageActivity.getGroup(activity).setError(true, "group refresh failed");
        }
    }
}
