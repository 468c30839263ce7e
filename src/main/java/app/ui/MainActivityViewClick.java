/*
 * Throttled click handler that passes the clicked view to MainActivity.handleViewClick, so one
 * instance can serve several views.
 */
package app.ui;

import android.view.View;

import com.solmetec.dice.MainActivity;

public class MainActivityViewClick extends ThrottledClickListener {
    public final MainActivity activity;

    public MainActivityViewClick(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onThrottledClick(View v)
    {
        MainActivity.handleViewClick(activity, v);
    }
}
