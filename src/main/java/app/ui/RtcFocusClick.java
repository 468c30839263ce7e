/*
 * On a throttled click while the RTC fragment is active, registers a keyboard listener that lays
 * out the panels, focuses the input field and forces the soft keyboard open.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.solmetec.dice.MainActivity.RtcFragment;

public class RtcFocusClick extends ThrottledClickListener {
    
    public final RtcFragment fragment;
    
    public final Activity activity;
    
    public RtcFocusClick(RtcFragment owner, Activity activity) {
        fragment = owner;
        this.activity = activity;
    }
    
    @Override
    public void onThrottledClick(View view) {
        if (fragment.isActive()) {
            // Registered before the keyboard is requested, so the visibility change that follows
            // reaches KeyboardVisibilityListener.
            KeyboardUtils.register(fragment.getActivity(), new KeyboardVisibilityListener(this));
            RtcFragment.getInputField(fragment).requestFocus();
            ((InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE))
            .toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }
}
