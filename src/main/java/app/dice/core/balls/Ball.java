package app.dice.core.balls;

import android.graphics.Paint;
import android.graphics.PointF;

/**
 * One ball of the loading animation: its current centre, radius and fill.
 */
public class Ball {
    public final PointF position = new PointF();
    public float radius;
    public Paint paint;

    public Ball(float radius, int color) {
        this.radius = radius;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
    }
}
