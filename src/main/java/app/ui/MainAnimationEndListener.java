/*
 * When an animation on the main screen ends, removes the view tagged MainActivity.overlayTag from
 * the root layout if one is present; start and repeat events are ignored.
 */
package app.ui;

import android.view.View;
import android.view.animation.Animation;

import com.solmetec.dice.MainActivity;

public class MainAnimationEndListener implements Animation.AnimationListener {
    public final MainActivity activity;

    public MainAnimationEndListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        View view = MainActivity.getRootLayout(this.activity).findViewWithTag(MainActivity.overlayTag);
        // The null check makes a second end event harmless once the overlay has already been
        // removed.
        if (view != null) {
            MainActivity.getRootLayout(this.activity).removeView(view);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
