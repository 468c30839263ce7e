/*
 * Shape does all the work here: it stores width and height and halves ballSize for the margin.
 */
package app.dice.core.balls.shape.types;

import android.graphics.Point;

import app.dice.core.balls.shape.Shape;

/**
 * Measures for the triangle route.
 */
public class TriangleShape extends Shape {
    public TriangleShape(Point origin, int width, int height, int ballSize) {
        super(origin, width, height, ballSize);
    }
}
