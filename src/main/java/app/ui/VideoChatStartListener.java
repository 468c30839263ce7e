/*
 * First step of starting a video call: on success it sends the ring state with a VideoCallListener
 * for the reply, and on error it shows the call-ending message through dismissWithDelay.
 */
package app.ui;

import com.solmetec.dice.R;
import com.solmetec.dice.VideoChatActivity;

public class VideoChatStartListener implements Callback {
    public final VideoChatActivity activity;

    public VideoChatStartListener(VideoChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object data) {
        Result result = (Result) data;
        VideoChatActivity.sendRingState(this.activity, new VideoCallListener(this));
    }

    @Override
    public void onError(String error) {
        VideoChatActivity.dismissWithDelay(this.activity, R.string.call_ending);
    }
}
