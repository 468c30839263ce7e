package app.ui;

import android.os.SystemClock;
import android.view.View;

// Drops clicks that arrive within one second of the last accepted one.
public abstract class ThrottledClickListener implements View.OnClickListener {
    public long lastClickTime = 0;

    @Override
    public final void onClick(View v) {
        // Uptime is used, so changes to the wall clock do not affect throttling.
        long now = SystemClock.uptimeMillis();
        long diff = now - lastClickTime;
        // A click exactly 1000 ms after the last is still dropped; the first click always passes
        // since lastClickTime starts at 0.
        if (diff > 1000) {
            lastClickTime = now;
            onThrottledClick(v);
        }
    }

    public abstract void onThrottledClick(View v);
}
