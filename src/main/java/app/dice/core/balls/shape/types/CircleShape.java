/*
 * Hands origin, view size and ball size to Shape unchanged, so margin is half the ball size.
 */
package app.dice.core.balls.shape.types;

import android.graphics.Point;

import app.dice.core.balls.shape.Shape;

/**
 * Measures for the circle route.
 */
public class CircleShape extends Shape {
    public CircleShape(Point origin, int width, int height, int ballSize) {
        super(origin, width, height, ballSize);
    }
}
