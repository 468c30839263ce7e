package app.dice.core.balls.shape.types;

import android.graphics.Path;
import android.graphics.Point;

import app.dice.core.balls.shape.Shape;

/**
 * Measures for the infinite-sign route, a lemniscate across the view's width.
 */
public class InfiniteShape extends Shape {
    public InfiniteShape(Point origin, int width, int height, int ballSize) {
        super(origin, width, height, ballSize);
    }

    /**
     * Traces the figure eight through the centre in 72 straight steps; its lobes reach the margin
     * on both sides.
     */
    public Path createPath() {
        float a = width / 2f - margin;
        Path path = new Path();
        for (int i = 0; i <= 72; i++) {
            double t = 2 * Math.PI * i / 72;
            double sin = Math.sin(t);
            double d = 1 + sin * sin;
            float x = center.x + (float) (a * Math.cos(t) / d);
            float y = center.y + (float) (a * sin * Math.cos(t) / d);
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        path.close();
        return path;
    }
}
