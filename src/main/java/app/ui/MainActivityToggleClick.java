/*
 * Throttled click handler that puts the main activity into its active state. It only ever sets
 * true.
 */
package app.ui;

import android.view.View;

import com.solmetec.dice.MainActivity;

public class MainActivityToggleClick extends ThrottledClickListener {
    public final MainActivity activity;

    public MainActivityToggleClick(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onThrottledClick(View v)
    {
        this.activity.setActive(true);
    }
}
