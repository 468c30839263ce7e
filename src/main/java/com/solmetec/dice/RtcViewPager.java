/*
 * ViewPager whose swiping is off by default and can be turned on only once RtcInterface reports it
 * is initialized. While swiping is off it neither intercepts nor handles touches, so they pass to
 * its children or parents.
 */
package com.solmetec.dice;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import org.webrtc.RtcInterface;

@SuppressWarnings("all")
public class RtcViewPager extends ViewPager {

    public boolean swipeEnabled = false;

    public RtcViewPager(Context context) {
        super(context);
    }

    public RtcViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipeEnabled) {
            return false;
        } else {
            try {
                // Exceptions from the base intercept logic are swallowed and treated as no
                // intercept.
                return super.onInterceptTouchEvent(ev);
            } catch (Exception e) {
                return false;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swipeEnabled) {
            return false;
        } else {
            return super.onTouchEvent(ev);
        }
    }

    public void setSwipeEnabled(boolean enabled) {
        Logger.d("RtcViewPager","setSwipeEnabled:"+String.valueOf(enabled));
        // When RtcInterface is not initialized the call is logged but ignored, so the flag keeps
        // its previous value.
        if (RtcInterface.instance.isInitialized()) this.swipeEnabled = enabled;
    }
}
