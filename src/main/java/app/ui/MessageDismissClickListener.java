/*
 * Click handler that dismisses the MessageActivity's active dialog; a dialog must be active when
 * the click arrives.
 */
package app.ui;

import android.view.View;

import com.solmetec.dice.MessageActivity;

public class MessageDismissClickListener implements View.OnClickListener {
    public final MessageActivity activity;

    public MessageDismissClickListener(MessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        MessageActivity.getActiveDialog(activity).dismiss();
    }
}
