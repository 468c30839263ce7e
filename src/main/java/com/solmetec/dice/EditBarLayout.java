/*
 * RelativeLayout that catches the Back key before the input method sees it and forwards a
 * completed press to an activity registered in a static field.
 */
package com.solmetec.dice;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

public class EditBarLayout extends RelativeLayout {
    /**
     * Shared by every instance; until setActivity is called, Back keys fall through to normal
     * dispatch.
     */
    public static Activity activity;

    public EditBarLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public EditBarLayout(Context context) {
        super(context);
    }

    public static void setActivity(Activity activity) {
        EditBarLayout.activity = activity;
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent keyEvent) {
        Log.d("EditBarLayout", "dispatchKeyEventPreIme(" + keyEvent + ")");
        // Key code 4 is KEYCODE_BACK, action 0 is ACTION_DOWN and action 1 is ACTION_UP. The first
        // non-repeated down starts tracking, and only an uncancelled, tracked up calls
        // onBackPressed.
        if (activity != null && keyEvent.getKeyCode() == 4) {
            KeyEvent.DispatcherState keyDispatcherState = getKeyDispatcherState();
            if (keyDispatcherState != null) {
                if (keyEvent.getAction() == 0 && keyEvent.getRepeatCount() == 0) {
                    keyDispatcherState.startTracking(keyEvent, this);
                    return true;
                } else if (keyEvent.getAction() == 1 && !keyEvent.isCanceled() && keyDispatcherState.isTracking(keyEvent)) {
                    activity.onBackPressed();
                    return true;
                }
            }
        }
        return super.dispatchKeyEventPreIme(keyEvent);
    }
}
