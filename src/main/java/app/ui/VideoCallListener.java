/*
 * Handles the reply to the ring state sent once a call starts: success enables the accept and
 * decline buttons, and an error shows the call-ending message through dismissWithDelay.
 */
package app.ui;

import com.solmetec.dice.R;
import com.solmetec.dice.VideoChatActivity;

public class VideoCallListener implements Callback {
    public final VideoChatStartListener owner;

    public VideoCallListener(VideoChatStartListener owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(Object data) {
        Result result = (Result) data;
        VideoChatActivity.getDeclineButton(this.owner.activity).setEnabled(true);
        VideoChatActivity.getAcceptButton(this.owner.activity).setEnabled(true);
    }

    @Override
    public void onError(String error) {
        VideoChatActivity.dismissWithDelay(this.owner.activity, R.string.call_ending);
    }
}
