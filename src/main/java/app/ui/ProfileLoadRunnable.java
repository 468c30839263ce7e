/*
 * Posted by ProfileAnimatorListener; it marks the panel as loading, shows the refresh spinner, and
 * loads online users with a RefreshDoneCallback that re-enables the panel's input when done.
 */
package app.ui;

public class ProfileLoadRunnable implements Runnable {
    public final ProfileAnimatorListener listener;

    public ProfileLoadRunnable(ProfileAnimatorListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        this.listener.owner.loading = true;
        this.listener.owner.refreshLayout.setRefreshing(true);

        this.listener.owner.loadOnlineUsers(new RefreshDoneCallback(this));
    }
}
