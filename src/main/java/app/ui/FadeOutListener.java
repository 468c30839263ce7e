/*
 * Follows the fade-out started by HideTalkClickListener and refreshes the fragment's plus button
 * whether the animation ends normally or is cancelled; start and repeat need no action.
 */
package app.ui;

import android.animation.Animator;

public class FadeOutListener implements Animator.AnimatorListener {
    public final HideTalkClickListener owner;

    public FadeOutListener(HideTalkClickListener o) {
        owner = o;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        owner.fragment.updatePlusButton();
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        owner.fragment.updatePlusButton();
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }
}
