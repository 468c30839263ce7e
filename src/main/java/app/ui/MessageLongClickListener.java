/*
 * On a long press of a conversation row, asks for confirmation before deleting it and stores the
 * dialog on the fragment. Confirming hands off to DeleteConfirmListener, and dismissal goes to
 * MessageDialogDismissListener.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import app.backend.ChatGroup;
import com.solmetec.dice.MessageListFragment;
import com.solmetec.dice.R;

public class MessageLongClickListener implements AdapterView.OnItemLongClickListener {
	public final MessageListFragment fragment;

	public MessageLongClickListener(MessageListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapter, View view, int position, long id) {
		// Positions past the end of the message list are consumed with no action.
		if (position >= MessageListFragment.getMessages(fragment).size()) {
			return true;
		}
		ChatGroup msg = (ChatGroup) MessageListFragment.getMessages(fragment).get(position);
		// Shows no dialog without a live host activity and a message at that position.
		if (MessageListFragment.getHostActivity(fragment) == null || msg == null || ((Activity) MessageListFragment.getHostActivity(fragment)).isFinishing()) {
			return true;
		}
		String message = fragment.getString(R.string.alert_message_delete, msg.peer.name);
		MessageListFragment.setDeleteDialog(fragment, new ThemedAlertBuilder((Context) MessageListFragment.getHostActivity(fragment)).setMessage(message).setPositiveButton(R.string.ok, new DeleteConfirmListener(MessageLongClickListener.this, msg)).setNegativeButton(R.string.cancel, new NoOpDialogClickListener(MessageLongClickListener.this)).setOnDismissListener(new MessageDialogDismissListener(MessageLongClickListener.this)).show());
		// Returning true consumes the long press, so no normal click follows.
		return true;
	}
}
