/*
 * Only forwards to Shape, which copies origin into a new Point, so later origin changes do not
 * move it.
 */
package app.dice.core.balls.shape.types;

import android.graphics.Point;

import app.dice.core.balls.shape.Shape;

/**
 * Measures for the star route.
 */
public class StarShape extends Shape {
    public StarShape(Point origin, int width, int height, int ballSize) {
        super(origin, width, height, ballSize);
    }
}
