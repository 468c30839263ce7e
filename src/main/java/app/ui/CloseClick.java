/*
 * Throttled click handler that finishes the activity held by the given StoreAnimationListener,
 * closing that screen.
 */
package app.ui;

import android.view.View;

public class CloseClick extends ThrottledClickListener {
    public final StoreAnimationListener listener;

    public CloseClick(StoreAnimationListener listener) {
        this.listener = listener;
    }

    @Override
    public void onThrottledClick(final View v) {
        listener.activity.finish();
    }
}
