/*
 * Forwards each frame of a value animation to the search fragment. The animator must produce
 * Integer values, such as one built with ofInt, or the cast fails.
 */
package app.ui;

import android.animation.ValueAnimator;

import com.solmetec.dice.MainActivity;

public class SearchAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener
{
    public final MainActivity.SearchFragment fragment;

    public SearchAnimatorUpdateListener(MainActivity.SearchFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation)
    {
        MainActivity.SearchFragment.setAnimatedValue(fragment, (Integer) animation.getAnimatedValue());
    }
}
