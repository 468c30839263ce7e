/*
 * Fires when the sign-in call timeout elapses. Unless the call has reached TALK or CONNECTING, it
 * shows a call-ended message and ends the call at once.
 */
package app.ui;

import com.solmetec.dice.R;
import com.solmetec.dice.VideoChatActivity;

public class CallTimeoutTask2 implements Runnable {

	public final VideoChatSignInCallback owner;

	public CallTimeoutTask2(VideoChatSignInCallback owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (VideoChatActivity.getCallState(owner.activity) != CallState.TALK
				&& VideoChatActivity.getCallState(owner.activity) != CallState.CONNECTING) {
			VideoChatActivity.dismissWithDelay(owner.activity, R.string.call_ended);
			VideoChatActivity.endCallNow(owner.activity);
		}
	}
}
