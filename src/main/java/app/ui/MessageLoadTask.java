/*
 * Loads messages from the database on the thread that runs it, then posts a refresh through the
 * activity's message handler.
 */
package app.ui;

import com.solmetec.dice.MessageActivity;

public class MessageLoadTask implements Runnable {

	public final MessageActivity activity;

	public MessageLoadTask(MessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.loadMessagesFromDb();
		MessageActivity.getMessageHandler(activity).post(new MessageRefreshTask2(this));
	}
}
