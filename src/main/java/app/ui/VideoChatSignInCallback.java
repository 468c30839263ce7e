/*
 * After sign-in for a video call succeeds, starts networking, posts an OpenSession event on the
 * default EventBus and loads the profile image. It then sets a 15-second timeout that ends the
 * call unless the call has reached CONNECTING or TALK. If sign-in fails, it shows a call-ending
 * message.
 */
package app.ui;

import android.content.Context;

import com.solmetec.dice.Logger;
import com.solmetec.dice.NetworkManager;
import com.solmetec.dice.R;
import com.solmetec.dice.VideoChatActivity;

import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class VideoChatSignInCallback implements Callback {
    public final VideoChatActivity activity;
    public final Context context;

    public VideoChatSignInCallback(VideoChatActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void onSuccess(Object arg) {
        Result res = (Result)arg;

        Logger.d("VideoChatActivity", "SignIn success");
        NetworkManager.init(this.context);

        de.greenrobot.event.EventBus.getDefault().post(new NetworkManager.OpenSession(false));
        VideoChatActivity.loadProfileImageFrom(activity);

        // Call timeout
        VideoChatActivity.setDismissExecutor(activity, Executors.newSingleThreadScheduledExecutor());
        VideoChatActivity.getDismissExecutor(activity).schedule(new CallTimeoutTask2(this),
                15000L, TimeUnit.MILLISECONDS);
        // shutdown blocks new tasks, but the already scheduled timeout still runs by default, and
        // the executor's thread ends after it.
        VideoChatActivity.getDismissExecutor(activity).shutdown();
    }

    @Override
    public void onError(String error) {
        Logger.d("VideoChatActivity", "SignIn failed");
        VideoChatActivity.dismissWithDelay(activity, R.string.call_ending);
    }
}
