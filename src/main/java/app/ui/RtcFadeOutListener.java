/*
 * First stage of a two-step fade. When its animation ends, it fades the given layout to
 * transparent over 800 ms. TagViewRemoveListener then removes the tagged view from the fragment's
 * root layout.
 */
package app.ui;

import android.animation.Animator;
import android.widget.LinearLayout;

import com.solmetec.dice.MainActivity;

public class RtcFadeOutListener implements Animator.AnimatorListener {
    public final MainActivity.RtcFragment f;
    public final LinearLayout layout;

    public RtcFadeOutListener(MainActivity.RtcFragment f, LinearLayout layout) {
        this.f = f;
        this.layout = layout;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Passes itself so the second listener can reach the fragment through f.
        layout.animate().alpha(0.f).setDuration(800).setListener(new TagViewRemoveListener(this));
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
