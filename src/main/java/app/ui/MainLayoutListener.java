/*
 * Stores the content view's vertical position in the main activity once, after the next global
 * layout pass.
 */
package app.ui;

import android.view.ViewTreeObserver;

import com.solmetec.dice.MainActivity;

public class MainLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final MainActivity activity;

    public MainLayoutListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        // Unregistering first limits the capture to this one pass instead of every later layout.
        MainActivity.getContentView(this.activity).getViewTreeObserver().removeOnGlobalLayoutListener(this);
        MainActivity.setContentY(this.activity, MainActivity.getContentView(this.activity).getY());
    }
}
