/*
 * ListView that the user cannot scroll or touch directly. A GestureDetector sees every event, and
 * when it reports a tap the event is forwarded to MainActivity.RtcFragment.onSingleTap. Down, move
 * and up events are consumed without reaching the list.
 */
package com.solmetec.dice;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ListView;

import app.ui.ScrollDisabledListener;
import app.ui.TapConsumeGestureListener;

@SuppressWarnings("unused")
public class ScrollDisabledListView extends ListView {

    public final GestureDetector gestureDetector = new GestureDetector(new TapConsumeGestureListener());
    /**
     * When set, this must be a ScrollDisabledListener, because dispatchTouchEvent casts it to read
     * its fragment.
     */
    public OnSingleTapListener singleTapListener;

    public ScrollDisabledListView(Context context) {
        super(context);
    }

    public ScrollDisabledListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollDisabledListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        int action = ev.getAction();
        if (gestureDetector.onTouchEvent(ev)) { // Single tap detected: consume the event and notify the listener
            Logger.d("singleTapUp", "singleTapUp");
            if (singleTapListener != null) MainActivity.RtcFragment.onSingleTap(((ScrollDisabledListener) singleTapListener).fragment);
            return true;
        } else if(action == MotionEvent.ACTION_MOVE|| action == MotionEvent.ACTION_DOWN|| action == MotionEvent.ACTION_UP) return true;
        else return super.dispatchTouchEvent(ev);
    }

    public void setOnSingleTapListener(OnSingleTapListener listener) {
        this.singleTapListener = listener;
    }

    /**
     * Declares no methods; the tap is delivered through the cast to ScrollDisabledListener, not
     * through this interface.
     */
    public interface OnSingleTapListener {
    }

}
