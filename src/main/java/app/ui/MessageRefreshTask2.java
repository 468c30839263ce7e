/*
 * Runs on the message handler after MessageLoadTask has loaded messages, and refreshes that task's
 * activity.
 */
package app.ui;

import com.solmetec.dice.MessageActivity;

public class MessageRefreshTask2 implements Runnable {
	public final MessageLoadTask owner;

	public MessageRefreshTask2(MessageLoadTask task) {
		this.owner = task;
	}

	@Override
	public void run() {
		MessageActivity.refreshMessages(owner.activity);
	}
}
