/*
 * Adds nothing to Shape; centre is copied from origin and margin is ballSize / 2, integer
 * division.
 */
package app.dice.core.balls.shape.types;

import android.graphics.Point;

import app.dice.core.balls.shape.Shape;

/**
 * Measures for the diamond route.
 */
public class DiamondShape extends Shape {
    public DiamondShape(Point origin, int width, int height, int ballSize) {
        super(origin, width, height, ballSize);
    }
}
