/*
 * When the message dialog is dismissed, clears the fragment's stored dialog reference. It reaches
 * the fragment through the long-click listener it was given.
 */
package app.ui;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.solmetec.dice.MessageListFragment;

public class MessageDialogDismissListener implements DialogInterface.OnDismissListener {
    public final MessageLongClickListener holder;

    public MessageDialogDismissListener(MessageLongClickListener holder) {
        this.holder = holder;
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        MessageListFragment.setDialog(holder.fragment, (AlertDialog) null);
    }
}
