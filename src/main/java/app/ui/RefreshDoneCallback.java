package app.ui;

/**
 * Callback for the online users load; it holds the runnable that started that load.
 */
public class RefreshDoneCallback implements FeedCallback {
    public final ProfileLoadRunnable runnable;

    public RefreshDoneCallback(ProfileLoadRunnable runnable) {
        this.runnable = runnable;
    }
}
