package app.ui;

import android.animation.Animator;
import android.view.ViewGroup;

import com.solmetec.dice.MainActivity;

/**
 * End of the sheet's slide-down: removes the sheet from the call page, forgets it so another can
 * open, and allows paging again unless a search runs.
 */
public class BottomSheetHideListener implements Animator.AnimatorListener {
    public final MainActivity.RtcFragment fragment;

    public BottomSheetHideListener(MainActivity.RtcFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (fragment.bottomSheet != null) {
            ((ViewGroup) fragment.rootView).removeView(fragment.bottomSheet);
            fragment.bottomSheet = null;
        }
        // While searching the pager stays locked.
        if (fragment.uiState != MatchState.SEARCHING) {
            fragment.enableSwipe(true);
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
