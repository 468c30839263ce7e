/*
 * When an animation ends, removes the view carrying MainActivity.viewTag from the main activity's
 * root layout.
 */
package app.ui;

import android.view.View;
import android.view.animation.Animation;

import com.solmetec.dice.MainActivity;

public class TagRemovalAnimationListener implements Animation.AnimationListener {
    public final MainActivity activity;

    public TagRemovalAnimationListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {}

    @Override
    public void onAnimationRepeat(Animation animation) {}

    @Override
    public void onAnimationEnd(Animation animation)
    {
        // Only the first view with the tag is found. If none is found, the result is null and
        // nothing is removed.
        View view = MainActivity.getRootLayout(activity).findViewWithTag(MainActivity.viewTag);

        if (view != null) {
            MainActivity.getRootLayout(activity).removeView(view);
        }
    }
}
