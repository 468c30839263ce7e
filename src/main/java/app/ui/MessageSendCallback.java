/*
 * Handles the reply to a message send request made from MessageActivity. Both outcomes first hide
 * the loading indicator. On success it also posts a RefreshProfile event and checks the user's
 * clover count: below 200 it shows the chat limit and sends the user to the store. At 200 or more
 * it shows the same send-failed alert that onError shows.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import app.backend.User2;
import com.solmetec.dice.Event;
import com.solmetec.dice.MessageActivity;
import com.solmetec.dice.R;
import com.solmetec.dice.StoreActivity;

public class MessageSendCallback implements Callback {
    public final MessageRequestCallback requestCallback;
    public final User2 user;

    public MessageSendCallback(MessageRequestCallback requestCallback, User2 user) {
        this.requestCallback = requestCallback;
        this.user = user;
    }

    @Override
    public void onSuccess(Object o) {
        // The cast checks that the payload is a Result, but no field of it is read here.
        Result result = (Result) o;
        MessageActivity.setLoadingVisible(requestCallback.activity, false);

        de.greenrobot.event.EventBus.getDefault().post(new Event.RefreshProfile());

        int clover = user.clover;
        // Example: with 150 clover this branch shows the chat limit, reveals the header progress
        // and opens StoreActivity. The store's message is formatted with the chat partner's
        // display name and the number 200.
        if (clover < 200) {
            MessageActivity.showChatLimit(requestCallback.activity);
            MessageActivity.getHeaderProgress(requestCallback.activity).setVisibility(View.VISIBLE);

            Intent i = new Intent(requestCallback.activity, StoreActivity.class);
            i.putExtra("message", requestCallback.activity.getString(R.string.wait_or_chat, MessageActivity.getDisplayName(requestCallback.activity), 200));
            requestCallback.activity.startActivity(i);
        } else {
            String error = new StringBuilder().append(requestCallback.activity.getString(R.string.message_send_failed)).append(" ").append(requestCallback.activity.getString(R.string.please_try_again)).toString();
            MessageActivity.showAlert(requestCallback.activity, requestCallback.activity.getString(R.string.alert_title_failed), error, true);
        }
    }

    @Override
    public void onError(String error) {
        MessageActivity.setLoadingVisible(requestCallback.activity, false);

        // The incoming error text is overwritten, so the alert shows only the local send-failed
        // and try-again strings.
        error = new StringBuilder().append(requestCallback.activity.getString(R.string.message_send_failed)).append(" ").append(requestCallback.activity.getString(R.string.please_try_again)).toString();
        MessageActivity.showAlert(requestCallback.activity, requestCallback.activity.getString(R.string.alert_title_failed), error, true);
    }
}
