/*
 * Passes its arguments straight to Shape; a ball size of 9 gives a margin of 4.
 */
package app.dice.core.balls.shape.types;

import android.graphics.Point;

import app.dice.core.balls.shape.Shape;

/**
 * Measures for the square route.
 */
public class SquareShape extends Shape {
    public SquareShape(Point origin, int width, int height, int ballSize) {
        super(origin, width, height, ballSize);
    }
}
