/*
 * Repositions the RTC fragment's panels when the soft keyboard appears: the RTC panel is hidden,
 * the input panel goes just above the keyboard, and the bottom bar goes above that.
 */
package app.ui;

import android.app.Activity;
import android.view.View;

import app.ui.KeyboardUtils.KeyboardListener;
import util.DateUtils;
import com.solmetec.dice.MainActivity.RtcFragment;

public class KeyboardVisibilityListener implements KeyboardListener {
    
    public final RtcFocusClick owner;
    
    public KeyboardVisibilityListener(RtcFocusClick owner) {
        this.owner = owner;
    }
    
    @Override
    public void onKeyboardVisibilityChanged(boolean visible, int windowHeight, int keyboardHeight) {
        Activity parentActivity = owner.fragment.getActivity();
        // Only the keyboard appearing is handled, and only while the fragment has an activity and
        // is active.
        if (visible && parentActivity != null && owner.fragment.isActive()) {
            RtcFragment.getRtcPanel(owner.fragment).setVisibility(View.INVISIBLE);
            RtcFragment.getInputPanel(owner.fragment).setVisibility(View.VISIBLE);
            // A saved Y of 0 means nothing is stored yet, so the panel's Y is recorded once and
            // later calls keep that first value.
            if (RtcFragment.getSavedY(owner.fragment) == 0.0f) {
                RtcFragment.setSavedY(owner.fragment, RtcFragment.getRtcPanel(owner.fragment).getY());
            }
            // For example, window 1920, keyboard 800 and RTC panel height 120 give the input panel
            // a top of 1000.
            float keyboardY = windowHeight - keyboardHeight - RtcFragment.getRtcPanel(owner.fragment).getHeight();
            RtcFragment.getInputPanel(owner.fragment).setY(keyboardY);
            float gap = DateUtils.dpToPx(10.0f, parentActivity);
            // The bar's top is that Y minus its height minus the gap from DateUtils.dpToPx for 10,
            // e.g. 1000 - 150 - 30 = 820.
            RtcFragment.getBottomBar(owner.fragment).setY((float)(keyboardY - RtcFragment.getBottomBar(owner.fragment).getHeight()) - gap);
            parentActivity.getWindow().setSoftInputMode(51);
            RtcFragment.setShowing(owner.fragment, false);
        }
    }
}
