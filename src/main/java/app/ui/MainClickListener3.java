/*
 * Hands throttled clicks to MainActivity.handleClick, giving it the activity and the view that was
 * clicked so it can pick the action.
 */
package app.ui;

import android.view.View;

import com.solmetec.dice.MainActivity;

public class MainClickListener3 extends ThrottledClickListener
{
    public final MainActivity activity;

    public MainClickListener3(MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onThrottledClick(View clickedView)
    {
        MainActivity.handleClick(activity, clickedView);
    }
}
