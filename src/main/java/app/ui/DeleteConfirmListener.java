/*
 * Positive-button handler of the delete confirmation dialog. It marks the fragment as deleting,
 * then starts a thread running MessageDeleteRunnable, which reaches the chosen ChatGroup through
 * this object.
 */
package app.ui;

import android.content.DialogInterface;

import app.backend.ChatGroup;
import com.solmetec.dice.MessageListFragment;

public class DeleteConfirmListener implements DialogInterface.OnClickListener {
	public final ChatGroup message;
	public final MessageLongClickListener owner;

	public DeleteConfirmListener(MessageLongClickListener owner, ChatGroup msg) {
		this.owner = owner;
		this.message = msg;
	}

	@Override
	public void onClick(DialogInterface dialog, int button) {
		MessageListFragment.setDeleting(owner.fragment, true);
		new Thread(new MessageDeleteRunnable(this)).start();
	}
}
