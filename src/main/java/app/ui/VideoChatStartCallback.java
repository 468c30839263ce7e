/*
 * When starting the video chat succeeds, sends the ring state with VideoChatCallStartCallback to
 * handle the reply. On error, shows the call-ending message and closes after a delay.
 */
package app.ui;

import com.solmetec.dice.R;
import com.solmetec.dice.VideoChatActivity;

public class VideoChatStartCallback implements Callback {

	public final VideoChatActivity activity;

	public VideoChatStartCallback(VideoChatActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(Object arg) {
		Result res = (Result)arg;

		VideoChatActivity.sendRingState(activity, new VideoChatCallStartCallback(this));
	}

	@Override
	public void onError(String error) {
		VideoChatActivity.dismissWithDelay(activity, R.string.call_ending);
	}
}
