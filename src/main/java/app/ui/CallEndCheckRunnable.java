/*
 * Runs as the delayed check scheduled by VideoChatCallStartCallback. When it fires, a call still
 * on screen whose state is neither TALK nor CONNECTING is dismissed with the call-ended message
 * and then ended at once.
 */
package app.ui;

import com.solmetec.dice.Logger;
import com.solmetec.dice.R;
import com.solmetec.dice.VideoChatActivity;

public class CallEndCheckRunnable implements Runnable
{
    public final VideoChatCallStartCallback callback;

    public CallEndCheckRunnable(VideoChatCallStartCallback callback)
    {
        this.callback = callback;
    }

    @Override
    public void run()
    {
        if (!VideoChatActivity.isDismissed(callback.start.activity) && VideoChatActivity.getCallState(callback.start.activity) != CallState.TALK && VideoChatActivity.getCallState(callback.start.activity) != CallState.CONNECTING)
        {
            VideoChatActivity.dismissWithDelay(callback.start.activity, R.string.call_ended);
            Logger.d("VideoChatActivity", "callend 3");
            VideoChatActivity.endCallNow(callback.start.activity);
        }
    }
}
