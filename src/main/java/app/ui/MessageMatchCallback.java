/*
 * Completes the message screen setup once the group with the other user has been fetched. On
 * success the group becomes the screen's conversation, is added to the current profile's groups
 * and the store view is refreshed; on error the loading indicator is hidden and an alert is chosen
 * by the error code.
 */
package app.ui;

import app.backend.ChatGroup;
import app.backend.User2;
import com.solmetec.dice.MessageActivity;
import com.solmetec.dice.R;

public class MessageMatchCallback implements Callback {
    public final MessageCallback owner;
    public final User2 handler;

    public MessageMatchCallback(MessageCallback owner, User2 handler) {
        this.owner = owner;
        this.handler = handler;
    }

    @Override
    public void onSuccess(Object data) {
        Result result = (Result) data;
        MessageActivity.setConversation(owner.activity, (ChatGroup) result.data);
        handler.addGroup(MessageActivity.getConversation(owner.activity));
        MessageActivity.refreshStore(owner.activity);
    }

    @Override
    public void onError(String error) {
        MessageActivity.setLoadingVisible(owner.activity, false);
        // "blocked_user" and "deleted_user" get untitled alerts naming the reason; any other code
        // gets the titled generic failure.
        switch (error) {
            case "blocked_user":
                MessageActivity.showAlert(owner.activity, null, owner.activity.getString(R.string.alert_message_blocked_user), true);
                break;
            case "deleted_user":
                MessageActivity.showAlert(owner.activity, null, owner.activity.getString(R.string.alert_message_deleted_user), true);
                break;
            default:
                MessageActivity.showAlert(owner.activity, owner.activity.getString(R.string.alert_title_failed), owner.activity.getString(R.string.message_data_failed), true);
                break;
        }
    }
}
