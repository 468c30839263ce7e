/*
 * Reports whether a feed refresh finished successfully.
 */
package app.ui;

public interface FeedCallback {
    void onRefreshComplete(boolean success);
}
