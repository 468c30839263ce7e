/*
 * Cleans up after the search panel animation. Cancel or end drops the fragment's animator
 * reference. End also hides the overlay, clears the search text, hides the status and results, and
 * posts a SearchRefreshTask 100 ms later.
 */
package app.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;

import com.solmetec.dice.MainActivity;

public class SearchFragmentAnimatorListener implements Animator.AnimatorListener {
    public final MainActivity.SearchFragment fragment;

    public SearchFragmentAnimatorListener(MainActivity.SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(Animator animation) {}

    @Override
    public void onAnimationRepeat(Animator animation) {}

    @Override
    public void onAnimationCancel(Animator animation)
    {
        // Android calls onAnimationEnd after onAnimationCancel, so a cancelled animation also runs
        // the full reset below.
        MainActivity.SearchFragment.setAnimator(fragment, (ValueAnimator) null);
    }

    @Override
    public void onAnimationEnd(Animator animation)
    {
        MainActivity.SearchFragment.getOverlayView(fragment).setVisibility(View.GONE);
        MainActivity.SearchFragment.setAnimator(fragment, (ValueAnimator) null);
        MainActivity.SearchFragment.getSearchInput(fragment).setText("");
        MainActivity.SearchFragment.getStatusView(fragment).setVisibility(View.INVISIBLE);
        MainActivity.SearchFragment.getResultView(fragment).setVisibility(View.INVISIBLE);

        MainActivity.SearchFragment.getContainer(fragment).postDelayed(new SearchRefreshTask(this), 100);
    }
}
