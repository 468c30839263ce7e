/*
 * Handles the reply to starting a video call. Success enables accept and decline and schedules
 * CallEndCheckRunnable to run once after 15000 ms. Failure dismisses the screen with the
 * call-ending message.
 */
package app.ui;

import com.solmetec.dice.R;
import com.solmetec.dice.VideoChatActivity;

import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class VideoChatCallStartCallback implements Callback
{
    public final VideoChatStartCallback start;

    public VideoChatCallStartCallback(VideoChatStartCallback start)
    {
        this.start = start;
    }

    @Override
    public void onSuccess(Object result)
    {
        VideoChatActivity.getDeclineButton(start.activity).setEnabled(true);
        VideoChatActivity.getAcceptButton(start.activity).setEnabled(true);
        VideoChatActivity.setDismissExecutor(start.activity, Executors.newSingleThreadScheduledExecutor());
        VideoChatActivity.getDismissExecutor(start.activity).schedule(new CallEndCheckRunnable(this), 15000, TimeUnit.MILLISECONDS);
        // shutdown still lets the already scheduled check run but accepts no new tasks, so the
        // executor's thread ends after the check.
        VideoChatActivity.getDismissExecutor(start.activity).shutdown();
    }

    @Override
    public void onError(String msg)
    {
        VideoChatActivity.dismissWithDelay(start.activity, R.string.call_ending);
    }
}
