package app.ui;

import android.animation.Animator;
import android.view.View;

import com.solmetec.dice.PremiumStoreActivity;
import com.solmetec.dice.R;

/**
 * Ends the premium store's slide-out: once the sheet has left the screen it is hidden and the
 * activity finishes without a transition.
 */
public class PremiumDismissAnimationListener implements Animator.AnimatorListener {
    public final PremiumStoreActivity activity;

    public PremiumDismissAnimationListener(PremiumStoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Hiding the sheet first makes finish take its immediate branch instead of animating again.
        if (activity.storeView != null && activity.storeView.getVisibility() == View.VISIBLE) {
            activity.storeView.animate().cancel();
            activity.storeView.setVisibility(View.GONE);
            activity.finish();
            activity.overridePendingTransition(R.anim.none, R.anim.none);
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
