/*
 * Waits for the store activity's animation to end and only then attaches a CloseClick listener to
 * the background view; start and repeat are ignored.
 */
package app.ui;

import android.view.animation.Animation;

import com.solmetec.dice.StoreActivity;

public class StoreAnimationListener implements Animation.AnimationListener {
    public final StoreActivity activity;

    public StoreAnimationListener(StoreActivity inst) {
        activity = inst;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        StoreActivity.getBackgroundView(activity).setOnClickListener(new CloseClick(this));
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
