/*
 * Handles a page of older messages for a MessageActivity under the activity's lock by storing the
 * new cursor and inserting the messages. When the cursor is -1, the follow-up work goes to the
 * activity's executor as a MessageLoadRunnable. Otherwise the list is refreshed only if rows were
 * actually added. Errors post a failure alert, and a "not_found" error also refreshes the message
 * store.
 */
package app.ui;

import com.solmetec.dice.App;
import com.solmetec.dice.MessageActivity;
import com.solmetec.dice.R;

import java.util.List;
import java.util.Map;

public class MessagesLoadCallback implements Callback<Result> {
    public final MessageActivity activity;

    public MessagesLoadCallback(MessageActivity messageActivity) {
        this.activity = messageActivity;
    }

    @Override
    public void onSuccess(Result result) {

        synchronized (this.activity) {
            final Map saved = (Map) result.data;

            final List messages = (List) saved.get("messages");
            this.activity.setCursor((Integer) saved.get("cursor"));

            // Size before insertion, used both to measure how many rows were added and as the
            // scroll base for MessageLoadRunnable.
            final int oldSize = this.activity.getMessages().size();

            this.activity.insertMessages(messages);

            if (this.activity.getCursor().intValue() == -1)
                MessageActivity.getExecutor(this.activity).execute(new MessageLoadRunnable(this, messages, oldSize));
            else {
                if (oldSize != this.activity.getMessages().size()) {
                    final int delta = this.activity.getMessages().size() - oldSize;
                    // Example: 10 added rows give scroll position 6; 4 or fewer give 0.
                    this.activity.setScrollPosition(Math.max(0, delta - 4));
                    this.activity.refreshList();
                }
            }
        }
    }

    @Override
    public void onError(String msg) {
        synchronized (this.activity) {
            if (msg.equals("not_found")) {
                this.activity.refreshMessageStore();
            }

            App.postActivityInt(this.activity, R.string.message_data_failed);

            this.activity.handleError(msg);
        }
    }
}
