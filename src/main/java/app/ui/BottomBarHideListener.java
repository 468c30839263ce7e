package app.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.solmetec.dice.MainActivity;

/**
 * Hides the bottom bar once it has slid out, as the non-animated hide does.
 */
public class BottomBarHideListener extends AnimatorListenerAdapter {
    public final MainActivity activity;

    public BottomBarHideListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        MainActivity.getBottomBar(activity).setVisibility(View.INVISIBLE);
    }
}
