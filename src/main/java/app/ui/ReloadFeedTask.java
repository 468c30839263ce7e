/*
 * Reloads the panel's online users with no callback after turning on the refresh indicator and
 * hiding the online text.
 */
package app.ui;

import android.view.View;

public class ReloadFeedTask implements Runnable {
    public final PeoplePanel holder;

    public ReloadFeedTask(PeoplePanel inst) {
        holder = inst;
    }

    @Override
    public void run() {
        this.holder.refreshLayout.setRefreshing(true);
        this.holder.onlineText.setVisibility(View.INVISIBLE);
        this.holder.loadOnlineUsers((FeedCallback) null);
    }
}
