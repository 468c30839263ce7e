/*
 * Animator listener that collapses the search detail view. At the start it clears the fragment's
 * user info and animates the thumbnail back to zero translation and full scale over 300 ms. At the
 * end it hides the detail view, photo pager and page indicator, blanks the name and re-enables the
 * touch handler. Both the end and the cancel callbacks drop the fragment's stored animator.
 */
package app.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import app.backend.UserInfo;

import com.solmetec.dice.MainActivity;
import com.solmetec.dice.MainActivity.SearchFragment;

public class SearchHideListener implements Animator.AnimatorListener {

    public final MainActivity.SearchFragment fragment;

    public SearchHideListener(MainActivity.SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(final Animator animation) {
        SearchFragment.setUserInfo(fragment, (UserInfo) null);
        SearchFragment.getThumbView(fragment).animate()
                .translationY(0)
                .scaleX(1.0f)
                .scaleY(1.0f)
                .setDuration(300L)
                .setInterpolator(new DecelerateInterpolator());
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        SearchFragment.getDetailView(fragment).setVisibility(View.GONE);
        SearchFragment.setAnimator(fragment, (ValueAnimator) null);
        SearchFragment.getNameView(fragment).setText("");
        SearchFragment.getPhotoPager(fragment).setVisibility(View.INVISIBLE);
        SearchFragment.getPageIndicator(fragment).setVisibility(View.INVISIBLE);
        // Android calls onAnimationEnd after onAnimationCancel as well, so these resets and the
        // restored touch handling also follow a canceled animation.
        SearchFragment.getTouchHandler(fragment).enabled = true;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        SearchFragment.setAnimator(fragment, (ValueAnimator) null);
    }

    @Override
    public void onAnimationRepeat(Animator animation) { }
}
