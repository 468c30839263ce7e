package app.dice.core.balls.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Path;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * The repeating mode: after repeatDelay ms the balls run one lap in a row, spacing plus size
 * apart along the route, and then wait for the next run.
 */
public class RepeatAnimator extends BallAnimator implements ValueAnimator.AnimatorUpdateListener {
    public final int repeatDelay;
    public final float gap;
    public final ValueAnimator animation;

    public RepeatAnimator(Path route, int repeatDelay, float spacing, float size) {
        super(route);
        this.repeatDelay = repeatDelay;
        gap = spacing + size;
        animation = ValueAnimator.ofFloat(0f, 1f);
        animation.setDuration(1000);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.addUpdateListener(this);
        animation.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator a) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator a) {
                // A cancelled run ends the loop; a finished one schedules the next.
                if (!cancelled) {
                    run();
                }
                cancelled = false;
            }
        });
    }

    /**
     * Schedules the next run unless one is already waiting or running.
     */
    public void run() {
        if (!animation.isStarted()) {
            animation.setStartDelay(repeatDelay);
            animation.start();
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        float fraction = (Float) valueAnimator.getAnimatedValue();
        for (int i = 0; i < balls.size(); i++) {
            place(balls.get(i), fraction * length - i * gap);
        }
    }
}
