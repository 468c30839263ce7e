/*
 * Turns touches on a filter icon into filter selections. The adapter's shared detector decides
 * what counts as a tap, and each tap plays a click and reports the holder's current position.
 */
package app.ui;

import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;

public class FilterTouchListener implements View.OnTouchListener {
    public final FilterAdapter.FilterHolder holder;
    public final FilterAdapter adapter;

    public FilterTouchListener(FilterAdapter adapter, FilterAdapter.FilterHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        if (adapter.gestureDetector.onTouchEvent(event)) {
            v.playSoundEffect(SoundEffectConstants.CLICK);

            FilterAdapter.FilterSelectionListener listener = adapter.listener;
            // The listener must be a FilterSelectListener, since it is cast to that type before
            // the call.
            if (listener != null) {
                int pos = holder.getAdapterPosition();
                // A negative position means the holder is bound to no item, so the tap is dropped.
                if (pos < 0) {
                    return true;
                }
                ((FilterSelectListener) listener).onFilterSelected(v, pos);
            }
        }

        // Every event is consumed, including ACTION_DOWN, which keeps the rest of the gesture
        // flowing to the detector.
        return true;
    }
}
