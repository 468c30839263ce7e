/*
 * Refreshes the owner's fragment once the item's hide animation ends or is cancelled, so the
 * refresh happens either way; start and repeat events are ignored.
 */
package app.ui;

import android.animation.Animator;

public class HideAnimationListener implements Animator.AnimatorListener {
    public final ItemRevealClickListener owner;

    public HideAnimationListener(ItemRevealClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        owner.fragment.refresh();
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        owner.fragment.refresh();
    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
