package app.dice.core.balls.animation;

import android.graphics.Path;
import android.graphics.PathMeasure;

import app.dice.core.balls.Ball;

import java.util.ArrayList;
import java.util.List;

/**
 * Moves a list of balls along a closed route; subclasses say when and how far.
 */
public abstract class BallAnimator {
    public final List<Ball> balls = new ArrayList<>();
    public Listener listener;
    public final PathMeasure measure;
    public final float length;
    private final float[] point = new float[2];

    /**
     * Marks the owner of an animator, which redraws the balls while the animation runs.
     */
    public interface Listener {
    }

    public BallAnimator(Path route) {
        measure = new PathMeasure(route, true);
        length = measure.getLength();
    }

    /**
     * Puts the ball at the given distance along the route; distances wrap around its length.
     */
    public final void place(Ball ball, float distance) {
        if (length <= 0) {
            return;
        }
        float d = distance % length;
        if (d < 0) {
            d += length;
        }
        measure.getPosTan(d, point, null);
        ball.position.set(point[0], point[1]);
    }
}
