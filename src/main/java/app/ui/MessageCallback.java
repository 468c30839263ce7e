/*
 * Handles the user lookup made when the message screen opens and decides whether the chat can
 * proceed. A blocked user gets an alert, a grouped user leads to a group fetch handled by
 * MessageMatchCallback, and anyone else gets a not-matched notice with a wait button tied to the
 * 200-clover threshold.
 */
package app.ui;

import android.view.View;

import app.backend.Backend;
import app.backend.User;
import app.backend.User2;
import com.solmetec.dice.MessageActivity;
import com.solmetec.dice.R;

public class MessageCallback implements Callback {
    public final MessageActivity activity;

    public MessageCallback(MessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object data) {
        User user = (User) ((Result) data).data;
        User2 profile = User2.instance;
        // Without a current profile nothing is shown and the loading indicator stays up.
        if (profile != null) {
            if (user.blocked) {
                MessageActivity.setLoadingVisible(this.activity, false);
                MessageActivity.showAlert(this.activity, this.activity.getString(R.string.alert_title_blocked_user), this.activity.getString(R.string.alert_message_blocked_user), true);
            } else if (user.grouped) {
                // Loading stays visible here; MessageMatchCallback hides it on error.
                Backend.instance.fetchGroup(MessageActivity.getOtherUid(this.activity), new MessageMatchCallback(this, profile));
            } else {
                MessageActivity.setLoadingVisible(this.activity, false);
                MessageActivity.showNotice(this.activity, this.activity.getString(R.string.not_matched_yet), this.activity.getString(R.string.wait_or_chat, new Object[]{MessageActivity.getCloverText(this.activity), Integer.valueOf(200)}));
                // With fewer than 200 clovers the wait button leads to the store through
                // ChatStoreClickListener; otherwise it is hidden right away.
                if (profile.clover < 200) {
                    MessageActivity.getWaitButton(this.activity).setOnClickListener(new ChatStoreClickListener(this, profile));
                } else {
                    MessageActivity.getWaitButton(this.activity).setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @Override
    public void onError(String msg) {
        MessageActivity.setLoadingVisible(this.activity, false);
        // msg must be non-null; "deleted_user" gets its own message, any other code the generic
        // failure alert.
        if (msg.equals("deleted_user")) {
            MessageActivity.showAlert(this.activity, null, this.activity.getString(R.string.alert_message_deleted_user), true);
        } else {
            MessageActivity.showAlert(this.activity, this.activity.getString(R.string.alert_title_failed), this.activity.getString(R.string.message_data_failed), true);
        }
    }
}
