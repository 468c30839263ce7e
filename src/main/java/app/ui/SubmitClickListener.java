/*
 * Throttled click handler for a message row's resend control. It disables the clicked view. Then,
 * if the adapter has a resend listener and the activity's client is connected, it runs a message
 * send task on the activity's executor.
 */
package app.ui;

import android.view.View;

import com.solmetec.dice.MessageActivity;

public class SubmitClickListener extends ThrottledClickListener {
    public final MessageAdapter3 owner;

    public SubmitClickListener(MessageAdapter3 owner) {
        this.owner = owner;
    }

    @Override
    public void onThrottledClick(View view) {
        // The view is disabled before the checks, so it stays disabled even when nothing is sent.
        view.setEnabled(false);
        if (MessageAdapter3.getResendListener(this.owner) != null) {
            MessageActivityRef ref = (MessageActivityRef) MessageAdapter3.getResendListener(this.owner);
            if (MessageActivity.getClient(ref.activity) != null && MessageActivity.getClient(ref.activity).isConnected()) {
                MessageActivity.getExecutor(ref.activity).execute(new MessageSendTask2(ref));
            }
        }
    }
}
