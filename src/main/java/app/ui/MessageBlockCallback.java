/*
 * Completes a block request from the chat screen. Both outcomes dismiss the progress dialog.
 * Success also clears the network peer, removes any EventBus registration of this callback and
 * finishes the activity, while failure posts a retry message and leaves the chat open.
 */
package app.ui;

import com.solmetec.dice.App;
import com.solmetec.dice.MessageActivity;
import com.solmetec.dice.NetworkManager;
import com.solmetec.dice.R;

public class MessageBlockCallback implements Callback<Result> {
    public final MessageActivity activity;

    public MessageBlockCallback(MessageActivity inst) {
        activity = inst;
    }

    @Override
    public void onSuccess(Result data) {
        activity.dismissProgressDialog();

        NetworkManager.setPeer((String) null);
        if (de.greenrobot.event.EventBus.getDefault().isRegistered(this)) {
            de.greenrobot.event.EventBus.getDefault().unregister(this);
        }

        activity.finish();
    }

    @Override
    public void onError(String message) {
        activity.dismissProgressDialog();

        App.postTextMessage(activity.getString(R.string.block_failed) + " " + activity.getString(R.string.please_try_again));
    }
}
