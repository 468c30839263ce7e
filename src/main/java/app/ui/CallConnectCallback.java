/*
 * Handles the answer to a call-connect request. On success it starts a 15-second no-answer timer
 * on a new single-thread scheduler, which it stores on the video chat activity. On error it shows
 * a call-ending message and ends the call at once.
 */
package app.ui;

import com.solmetec.dice.R;
import com.solmetec.dice.VideoChatActivity;

import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class CallConnectCallback implements Callback {
    public final VideoChatCallback session;

    public CallConnectCallback(VideoChatCallback session) {
        this.session = session;
    }

    @Override
    public void onSuccess(Object objResult)
    {
        Result result = (Result) objResult;

        VideoChatActivity.setDismissExecutor(session.activity, Executors.newSingleThreadScheduledExecutor());
        VideoChatActivity.getDismissExecutor(session.activity).schedule(new CallTimeoutTask(this), 15000L, TimeUnit.MILLISECONDS);
        // Shutting down right after scheduling does not cancel the timer. By default a scheduled
        // executor still runs tasks that are already delayed, and its thread ends after that.
        VideoChatActivity.getDismissExecutor(session.activity).shutdown();
    }

    @Override
    public void onError(String errorMsg)
    {
        VideoChatActivity.dismissWithDelay(session.activity, R.string.call_ending);
        VideoChatActivity.endCallNow(session.activity);
    }
}
