/*
 * Listener that takes the given overlay view out of the activity's root layout when the animation
 * ends.
 */
package app.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.solmetec.dice.MainActivity;

/**
 * Removes the poke overlay from the root layout when its fade-out ends.
 */
public class OverlayFadeListener extends AnimatorListenerAdapter {
    public final MainActivity activity;
    public final View overlay;

    public OverlayFadeListener(MainActivity activity, View overlay) {
        this.activity = activity;
        this.overlay = overlay;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Also runs when the fade is cancelled, because Android calls onAnimationEnd after
        // onAnimationCancel.
        MainActivity.getRootLayout(activity).removeView(overlay);
    }
}
