/*
 * Shows the message input's cursor while the keyboard is visible and hides it when the keyboard
 * closes; the height values passed in are not used.
 */
package app.ui;

import com.solmetec.dice.MessageActivity;

public class MessageCursorListener implements KeyboardUtils.KeyboardListener {
    public final MessageActivity activity;

    public MessageCursorListener(MessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onKeyboardVisibilityChanged(boolean showing, int keyboardHeight, int statusBarHeight) {
        // Does nothing while the input view is not set.
        if (MessageActivity.getInputView(activity) != null) {
            MessageActivity.getInputView(activity).setCursorVisible(showing);
        }
    }
}
