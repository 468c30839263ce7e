package app.dice.core.balls.shape;

import android.graphics.Point;

/**
 * Measures of a route shape inside the view: its centre, the view's width and height, and the
 * margin that keeps a ball of the given size inside the bounds.
 */
public class Shape {
    public final Point center;
    public final int width;
    public final int height;
    public final int margin;

    public Shape(Point origin, int width, int height, int ballSize) {
        this.center = new Point(origin.x, origin.y);
        this.width = width;
        this.height = height;
        this.margin = ballSize / 2;
    }

    /**
     * Fills every slot of the array with a new point for the caller to set.
     */
    public void fillPoints(Point[] points) {
        for (int i = 0; i < points.length; i++) {
            points[i] = new Point();
        }
    }
}
