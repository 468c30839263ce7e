/*
 * Starts a fresh load of the panel's online users: the refresh indicator is turned on, the online
 * text is hidden, and loadOnlineUsers is called with no callback.
 */
package app.ui;

import android.view.View;

public class RefreshFeedTask implements Runnable {
    public final PeoplePanel holder;

    public RefreshFeedTask(PeoplePanel inst) {
        holder = inst;
    }

    @Override
    public void run() {
        this.holder.refreshLayout.setRefreshing(true);
        this.holder.onlineText.setVisibility(View.INVISIBLE);
        this.holder.loadOnlineUsers((FeedCallback) null);
    }
}
