/*
 * A scroll view whose scrolling can be switched off at runtime with setScrollingEnabled. While it
 * is off, touches are neither intercepted from children nor claimed by the view itself.
 */
package com.solmetec.dice;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class LockableScrollView extends ScrollView {

    private boolean scrollingEnabled = true;

    public LockableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!scrollingEnabled)
            return false;

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false for the down event while disabled makes the view decline the whole
        // gesture.
        if (ev.getAction() == MotionEvent.ACTION_DOWN)
            return scrollingEnabled ? super.onTouchEvent(ev) : scrollingEnabled;

        return super.onTouchEvent(ev);
    }

    public void setScrollingEnabled(boolean enabled) {
        scrollingEnabled = enabled;
    }
}
