/*
 * Passes each frame's animated value to the search fragment as its offset. The Integer cast needs
 * an int animator, such as one from ValueAnimator.ofInt.
 */
package app.ui;

import android.animation.ValueAnimator;

import com.solmetec.dice.MainActivity;

public class SearchFragmentAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final MainActivity.SearchFragment fragment;

    public SearchFragmentAnimatorUpdateListener(MainActivity.SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation)
    {
        int val = (Integer) animation.getAnimatedValue();
        MainActivity.SearchFragment.setAnimatedOffset(fragment, val);
    }
}
