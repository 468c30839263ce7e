/*
 * Throttled click handler bound to one chat message row; it forwards that message to the adapter's
 * action listener.
 */
package app.ui;

import android.view.View;

import app.backend.ChatMessage;

public class ItemClickListener extends ThrottledClickListener {
    public final MessageAdapter3 owner;
    public final ChatMessage item;

    public ItemClickListener(MessageAdapter3 owner, ChatMessage item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onThrottledClick(View view) {
        // With no action listener set, the click does nothing.
        if (MessageAdapter3.getActionListener(this.owner) != null) {
            ((MessageEventListener) MessageAdapter3.getActionListener(this.owner)).onMessageEvent(this.item);
        }
    }
}
