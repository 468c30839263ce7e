/*
 * Throttled click handler that passes each click to the RtcFragment's static handleClick, along
 * with the fragment it was built with.
 */
package app.ui;

import android.view.View;

import com.solmetec.dice.MainActivity;

public class RtcFragmentClick extends ThrottledClickListener {
    public final MainActivity.RtcFragment fragment;

    public RtcFragmentClick(MainActivity.RtcFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onThrottledClick(final View v) {
        MainActivity.RtcFragment.handleClick(this.fragment);
    }
}
