/*
 * Second stage of the fade started by RtcFadeOutListener. When the fade-out ends, it finds the
 * view tagged VIEW_TAG under the fragment's root layout and removes it, reaching the fragment
 * through the first listener.
 */
package app.ui;

import android.animation.Animator;
import android.view.View;
import android.view.ViewGroup;

import com.solmetec.dice.MainActivity;

public class TagViewRemoveListener implements Animator.AnimatorListener {
    public final RtcFadeOutListener l;

    public TagViewRemoveListener(RtcFadeOutListener l) { this.l = l; }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        View v = MainActivity.RtcFragment.getRootLayout(l.f).findViewWithTag(MainActivity.RtcFragment.VIEW_TAG);
        // The tagged view may already be gone, and then nothing is removed.
        if (v != null) {
            ((ViewGroup)MainActivity.RtcFragment.getRootLayout(l.f)).removeView(v);
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
