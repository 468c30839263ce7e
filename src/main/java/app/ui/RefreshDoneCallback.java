package app.ui;

/**
 * Callback for the online users load; it holds the runnable that started that load.
 */
public class RefreshDoneCallback implements FeedCallback {
    public final ProfileLoadRunnable runnable;

    public RefreshDoneCallback(ProfileLoadRunnable runnable) {
        this.runnable = runnable;
    }

    // Once the first load after opening the grid ends, the panel takes input again.
    @Override
    public void onRefreshComplete(boolean success) {
        PeoplePanel panel = runnable.listener.owner;
        panel.pokeAdapter.dragging = true;
        panel.refreshLayout.setEnabled(true);
        panel.showOnlineButton.setEnabled(true);
    }
}
