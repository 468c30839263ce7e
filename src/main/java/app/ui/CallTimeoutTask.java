/*
 * Runs once on the scheduler thread, 15 seconds after a connect request succeeds. If the call has
 * reached neither CONNECTING nor TALK by then, it shows a no-answer message and ends the call.
 */
package app.ui;

import com.solmetec.dice.R;
import com.solmetec.dice.VideoChatActivity;

public class CallTimeoutTask implements Runnable {
    public final CallConnectCallback callback;

    public CallTimeoutTask(CallConnectCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run()
    {
        if (VideoChatActivity.getCallState(callback.session.activity) != CallState.TALK && VideoChatActivity.getCallState(callback.session.activity) != CallState.CONNECTING) {
            VideoChatActivity.dismissWithDelay(callback.session.activity, R.string.no_answer);
            VideoChatActivity.endCallNow(callback.session.activity);
        }
    }
}
