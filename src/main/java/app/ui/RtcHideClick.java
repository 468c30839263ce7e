/*
 * A throttled click handler that clears the RTC fragment's showing flag, calling setShowing only
 * when the flag is currently set.
 */
package app.ui;

import android.view.View;

import com.solmetec.dice.MainActivity.RtcFragment;

public class RtcHideClick extends ThrottledClickListener {
    
    public final RtcFragment fragment;
    
    public RtcHideClick(RtcFragment owner) {
        fragment = owner;
    }
    
    @Override
    public void onThrottledClick(View view) {
        if (RtcFragment.isShowing(fragment)) {
            RtcFragment.setShowing(fragment, false);
        }
    }
}
