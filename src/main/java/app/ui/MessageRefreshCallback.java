/*
 * Applies a refreshed message page to a MessageActivity while holding the activity's monitor. It
 * stores the cursor, shows or hides "load more" and resets the conversation's message count. It
 * then either adds the fetched messages or shows a new-match or ice-breaker notice, and finally
 * refreshes the list. A cursor of -1 means no older page remains and also triggers a message store
 * refresh. On error the conversation is marked failed and the message is passed to the activity.
 */
package app.ui;

import com.solmetec.dice.MessageActivity;
import com.solmetec.dice.R;

import app.backend.ChatMessage;

import java.text.DateFormat;
import java.util.List;
import java.util.Map;

public class MessageRefreshCallback implements Callback<Result> {
    public final MessageActivity activity;

    public MessageRefreshCallback(MessageActivity messageActivity) {
        this.activity = messageActivity;
    }

    @Override
    public void onSuccess(Result result) {

        // Locks the same activity object that MessagesLoadCallback locks, so a refresh and an
        // older-page load never update the activity's message state at the same time.
        synchronized (this.activity) {
            if (result.data != null) {
                final Map saved = (Map) result.data;

                final List messages = (List) saved.get("messages");
                this.activity.setCursor((Integer) saved.get("cursor"));

                if (this.activity.getCursor().intValue() != -1)
                    this.activity.showLoadMore();
                else
                    this.activity.hideLoadMore();

                this.activity.getConversation().msgCount = 0;

                if (messages.size() > 0) {
                    this.activity.addMessages(messages);
                    // The last entry of the fetched page becomes the conversation's last message,
                    // and a scroll position of -1 is set for the coming refresh.
                    final ChatMessage loadedMsg = (ChatMessage) messages.get(messages.size() - 1);
                    this.activity.getConversation().setLastMessage(loadedMsg);
                    this.activity.setScrollPosition(-1);
                } else if (this.activity.getConversation().isNewMatch()) {
                    final String msg = activity.getString(R.string.new_match_with_date, activity.getPartnerName());
                    final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.FULL);
                    final String text = dateFormat.format(activity.getConversation().createdAt);
                    activity.showMatchInfo(msg, text);
                } else
                    if (this.activity.getMessages().size() == 0) {
                        final String msg = activity.getString(R.string.break_the_ice);
                        this.activity.showInfoMessage(msg);
                    }

                if (this.activity.getCursor().intValue() == -1)
                    this.activity.refreshMessageStore();

                this.activity.refreshList();
            }
        }
    }

    @Override
    public void onError(String msg) {
        // Takes the same lock as onSuccess, so the failed state is never written while a page is
        // being applied.
        synchronized (this.activity) {
            this.activity.getConversation().setFailed(true, "query failed");

            this.activity.handleError(msg);
        }
    }
}
