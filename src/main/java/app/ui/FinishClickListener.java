/*
 * Click listener that finishes the premium store activity held by the given animation listener
 * when a click reaches it.
 */
package app.ui;

import android.view.View;

public class FinishClickListener extends ThrottledClickListener {
    public final PremiumAnimationListener listener;

    public FinishClickListener(PremiumAnimationListener listener) {
        this.listener = listener;
    }

    @Override
    public void onThrottledClick(View view) {
        listener.activity.finish();
    }
}
