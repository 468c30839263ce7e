/*
 * Removes one message from the RTC fragment's list. If a visible cell carries the message's rank
 * tag, that cell fades out over 250 ms and RtcRemoveAnimationListener does the removal when the
 * fade ends. If no visible cell matches, the message is removed at once.
 */
package app.ui;

import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.solmetec.dice.MainActivity.RtcFragment;
import com.solmetec.dice.R;

public class RtcRemoveRunnable implements Runnable {
    public final RtcFragment fragment;
    public final int position;
    public final MatchEntry message;

    public RtcRemoveRunnable(RtcFragment fragment, int position, MatchEntry message) {
        this.fragment = fragment;
        this.position = position;
        this.message = message;
    }

    @Override
    public void run() {
        boolean animating = false;

        for (int j = 0; j < RtcFragment.getListView(fragment).getChildCount(); j++) {
            final View view = RtcFragment.getListView(fragment).getChildAt(j);
            // Every child of the list must carry the rank tag that MessageAdapter.getView sets
            // under TAG_RTC_MESSAGE_CELL.
            int rank = (int) view.getTag(R.id.TAG_RTC_MESSAGE_CELL);

            if (position == rank) {
                view.animate().alpha(0).setDuration(250).setInterpolator(new DecelerateInterpolator()).setListener(new RtcRemoveAnimationListener(RtcRemoveRunnable.this, view));
                animating = true;
                // Only the first cell with a matching rank is animated.
                break;
            }
        }

        // The direct path removes only this message; older entries are dropped only by the
        // animation path.
        if (!animating && RtcFragment.getMessages(fragment).remove(message)) {
            RtcFragment.getAdapter(fragment).notifyDataSetChanged();
        }
    }
}
