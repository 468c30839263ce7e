/*
 * Ends the fragment's current call through RtcFragment.hangUp each time onThrottledClick fires for
 * the hang-up view.
 */
package app.ui;

import android.view.View;

import com.solmetec.dice.MainActivity;

public class HangUpClickListener extends ThrottledClickListener {
    public final MainActivity.RtcFragment fragment;

    public HangUpClickListener(MainActivity.RtcFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onThrottledClick(View v) {
        MainActivity.RtcFragment.hangUp(this.fragment);
    }
}
