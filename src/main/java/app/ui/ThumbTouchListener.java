/*
 * Touch handler on a search avatar that turns detected taps into a user selection. While the
 * adapter is enabled, a tap plays the click sound and reports the holder's current position to the
 * fragment behind the adapter's listener. Every event is consumed.
 */
package app.ui;

import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;

public class ThumbTouchListener implements View.OnTouchListener {
    public final SearchUserAdapter adapter;
    public final SearchUserAdapter.UserViewHolder holder;

    public ThumbTouchListener(SearchUserAdapter adapter, SearchUserAdapter.UserViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!adapter.enabled)
            return true;

        if (adapter.gestureDetector.onTouchEvent(event)) {
            v.playSoundEffect(SoundEffectConstants.CLICK);

            if (adapter.listener != null) {
                // Read when the tap happens, not at bind time, so the position follows moved rows;
                // it is negative once the holder is unbound, and then nothing is reported.
                final int index = holder.getAdapterPosition();
                if (index < 0) {
                    return true;
                }
                ((SearchFragmentCallback) adapter.listener).fragment.onUserSelected(index);
            }
        }

        return true;
    }
}
