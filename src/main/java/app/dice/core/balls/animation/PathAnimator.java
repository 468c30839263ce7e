package app.dice.core.balls.animation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Path;
import android.view.animation.LinearInterpolator;

/**
 * Runs the balls round the route without end, each ball fractionPerBall of a lap behind the one
 * before it; one lap takes duration ms.
 */
public class PathAnimator extends BallAnimator implements ValueAnimator.AnimatorUpdateListener {
    public final Animator animation;
    public float fractionPerBall;

    public PathAnimator(Path route, int duration) {
        super(route);
        ValueAnimator lap = ValueAnimator.ofFloat(0f, 1f);
        lap.setDuration(duration);
        lap.setRepeatCount(ValueAnimator.INFINITE);
        lap.setInterpolator(new LinearInterpolator());
        lap.addUpdateListener(this);
        animation = lap;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        float fraction = (Float) valueAnimator.getAnimatedValue();
        for (int i = 0; i < balls.size(); i++) {
            place(balls.get(i), (fraction - i * fractionPerBall) * length);
        }
    }
}
