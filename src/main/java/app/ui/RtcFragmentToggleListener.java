/*
 * Throttled click that toggles the call state of the given RtcFragment through its static
 * toggleCall helper.
 */
package app.ui;

import android.view.View;

import com.solmetec.dice.MainActivity;

public class RtcFragmentToggleListener extends ThrottledClickListener {
    public final MainActivity.RtcFragment fragment;

    public RtcFragmentToggleListener(MainActivity.RtcFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onThrottledClick(View view) {
        MainActivity.RtcFragment.toggleCall(fragment);
    }
}
