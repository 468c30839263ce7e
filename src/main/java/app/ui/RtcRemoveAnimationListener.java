/*
 * Runs when a message cell's fade-out ends. It restores the cell's opacity for reuse, then removes
 * the owner's message and every entry ranked below it from the fragment's list. The adapter is
 * notified only if something was removed.
 */
package app.ui;

import android.animation.Animator;
import android.view.View;

import com.solmetec.dice.MainActivity.RtcFragment;

public class RtcRemoveAnimationListener implements Animator.AnimatorListener {
    public final RtcRemoveRunnable owner;
    public final View view;

    public RtcRemoveAnimationListener(RtcRemoveRunnable owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animator animator) {

    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // The list recycles this view for other rows, so its alpha must go back to fully opaque.
        view.setAlpha(1.0f);
        boolean remove = false;
        int index = RtcFragment.getMessages(owner.fragment).size() - 1;
        // The loop walks backwards, so removing an entry does not shift the entries still to be
        // visited. Example: ranks [3, 5, 7] with position 5 removes the 3 at index 0 and leaves
        // [5, 7].
        for (; index >= 0; index--) {
            MatchEntry entry = (MatchEntry) RtcFragment.getMessages(owner.fragment).get(index);
            if (entry.rank < owner.position) {
                RtcFragment.getMessages(owner.fragment).remove(index);
                remove = true;
            }
        }
        // remove(owner.message) comes first in the condition, so it always runs. Putting remove
        // first in the || would skip it whenever older entries had been dropped.
        if (RtcFragment.getMessages(owner.fragment).remove(owner.message) || remove) {
            RtcFragment.getAdapter(owner.fragment).notifyDataSetChanged();
        }
    }

    @Override
    public void onAnimationCancel(Animator animator) { }

    @Override
    public void onAnimationRepeat(Animator animator) { }
}
