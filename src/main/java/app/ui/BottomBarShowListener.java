package app.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.solmetec.dice.MainActivity;

/**
 * Keeps the bottom bar visible when its slide-in ends. Setting it also replaces the hide listener
 * on the bar's animator.
 */
public class BottomBarShowListener extends AnimatorListenerAdapter {
    public final MainActivity activity;

    public BottomBarShowListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        MainActivity.getBottomBar(activity).setVisibility(View.VISIBLE);
    }
}
