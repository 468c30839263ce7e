/*
 * Routes throttled clicks to MainActivity.handleClick with the activity and the clicked view, so
 * one shared handler can tell the views apart.
 */
package app.ui;

import android.view.View;

import com.solmetec.dice.MainActivity;

public class MainClickListener extends ThrottledClickListener
{
    public final MainActivity activity;

    public MainClickListener(MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onThrottledClick(final View clickedView)
    {
        MainActivity.handleClick(activity, clickedView);
    }
}
