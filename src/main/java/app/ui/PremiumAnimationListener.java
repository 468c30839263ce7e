/*
 * Animation listener for PremiumStoreActivity. When its animation ends, it attaches a click
 * listener to the background view that finishes the activity; start and repeat do nothing.
 */
package app.ui;

import android.view.animation.Animation;

import com.solmetec.dice.PremiumStoreActivity;

public class PremiumAnimationListener implements Animation.AnimationListener {
    public final PremiumStoreActivity activity;

    public PremiumAnimationListener(PremiumStoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The listener is installed only at the end, so taps on the background during the
        // animation do not close the store.
        PremiumStoreActivity.getBackgroundView(activity).setOnClickListener(new FinishClickListener(PremiumAnimationListener.this));
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
