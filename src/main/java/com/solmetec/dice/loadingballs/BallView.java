/*
 * Draws a row of colored balls that an animator moves along a closed route, giving a looping
 * loading indicator. initAttributes reads the size, count, timing, colors and route name from the
 * XML attributes and builds the Ball list once. Each onSizeChanged builds a route for the new size
 * from the named shape and stops any running animators. It then creates a PathAnimator and, when
 * repeating is set, a RepeatAnimator that share those same Ball objects, and starts them. onDraw
 * paints the balls at their current positions and keeps redrawing while the path animation runs.
 */
package com.solmetec.dice.loadingballs;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import app.util.StringUtils;
import com.solmetec.dice.R;
import app.dice.core.balls.Ball;
import app.dice.core.balls.animation.BallAnimator;
import app.dice.core.balls.animation.PathAnimator;
import app.dice.core.balls.animation.RepeatAnimator;
import app.dice.core.balls.shape.types.CircleShape;
import app.dice.core.balls.shape.types.DiamondShape;
import app.dice.core.balls.shape.types.InfiniteShape;
import app.dice.core.balls.shape.types.SquareShape;
import app.dice.core.balls.shape.types.StarShape;
import app.dice.core.balls.shape.types.TriangleShape;

import java.util.ArrayList;
import java.util.List;

public class BallView
        extends
        View {

    /**
     * Defaults used when the layout leaves an attribute out; the fields stay public, so anything
     * set after construction only matters if it happens before the next onSizeChanged.
     */
    public float   ballRadius   = 20;
    public int     ballCount    = 3;
    public int     repeatDelay  = 400;
    public int     duration     = 3500;
    public float   ballSpacing;
    public float   ballSize;
    public boolean repeating    = false;
    public String  shape;
    public int[]   colors;

    public PathAnimator   animator;
    public RepeatAnimator repeater;
    public List<Ball>     balls;

    public BallView(Context context,
                    AttributeSet attrs) {
        super(context,
              attrs);

        initAttributes(attrs);
    }

    public BallView(Context context,
                    AttributeSet attrs,
                    int defStyle) {
        super(context,
              attrs,
              defStyle);

        initAttributes(attrs);
    }

    /**
     * Get the options of the widget provided by the caller.
     *
     * @param attrs interface for reading an attribute in a resource file
     */
    public final void initAttributes(AttributeSet attrs) {
        // Fallback palette, replaced below only when the layout supplies a color array resource.
        colors = new int[] {0xffffd91c,
                            0xffff4b4a,
                            0xff3d8eff};
        TypedArray value = getContext().obtainStyledAttributes(attrs,
                                                               R.styleable.LoadingBalls);
        // Attributes are read by index within R.styleable.LoadingBalls, so each index must match
        // that styleable's order.
        ballCount = value.getInt(2,
                                 ballCount);
        ballRadius = value.getDimension(1,
                                        ballRadius);
        // ballRadius is read first because it feeds these defaults: a radius of 20 gives a spacing
        // of 10 and a ball size of 40.
        ballSpacing = value.getDimension(5,
                                         ballRadius / 2f);
        ballSize = value.getDimension(4,
                                      ballRadius * 2);
        repeatDelay = value.getInt(8,
                                   repeatDelay);
        duration = value.getInt(6,
                                duration);
        repeating = value.getBoolean(3,
                                     false);
        //get the color array set in the xml layout attrs
        int colors_id = value.getResourceId(0,
                                            0);
        // A resource id of 0 means no array was set, so the fallback palette is kept.
        if (colors_id != 0) {
            colors = getResources().getIntArray(colors_id);
        }
        shape = value.getString(7);
        value.recycle();
        // Shape is never null after this point, which onSizeChanged relies on because a switch on
        // a null String throws.
        if (shape == null) {
            //default shape is an infinite sign
            shape = "infinite";
        }

        balls = new ArrayList<>();
        // k indexes colors and wraps to 0 once it runs past the last entry. With 3 colors and 5
        // balls it goes 0, 1, 2, 0, 1. A ballCount of 0 leaves the list empty.
        for (int i = 0,
                     k = 0; i < ballCount; i++,
                                           k++) {
            //if we have more ballcount than colors we will repeat the list until the ammount of balls is the right one
            if (colors.length - 1 < k) {
                k = 0;
            }
            balls.add(new Ball(ballRadius,
                               colors[k]));
        }
    }

    /**
     * Stops the ball animation.
     */
    public void cancelAnimations() {
        // This assumes onSizeChanged has already built the animator, and it touches the repeater
        // only when repeating is set.
        animator.animation.cancel();
        if (repeating) {
            repeater.animation.cancel();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // These are the same Ball instances added to the animators' lists, so positions the
        // animators write show up here.
        for (Ball ball : balls) {
            canvas.drawCircle(ball.position.x,
                              ball.position.y,
                              ball.radius,
                              ball.paint);
        }
        // While the balls run, every frame asks for the next one.
        if (animator != null && animator.animation.isRunning()) {
            postInvalidateOnAnimation();
        }
    }

    @Override
    public void onSizeChanged(int w,
                              int h,
                              int oldw,
                              int oldh) {
        // The route and animators are rebuilt on each size change because every shape is measured
        // from the current width and height.
        super.onSizeChanged(w,
                            h,
                            oldw,
                            oldh);
        //calculate the route the balls need to travel in the animator
        Path route = null;
        //the center point of the view

        Point origin = new Point(w / 2,
                                 h / 2);
        // Shape classes take an integer size, so any fraction of the pixel dimension is dropped.
        int ballSizeInt = (int) ballSize;
        //set the shape of the animator for the balls
        switch (shape) {
            case "infinite":
                route = new InfiniteShape(origin,
                                          w,
                                          h,
                                          ballSizeInt).createPath();
                break;
            case "square":
                SquareShape sqMeas = new SquareShape(origin,
                                                     w,
                                                     h,
                                                     ballSizeInt);
                //set the shape areas
                Point sqTopLeft = new Point(sqMeas.center.x - sqMeas.width / 2,
                                            sqMeas.center.y - sqMeas.height / 2);
                // The rectangle is inset by the margin on each side. With center (100,100), width
                // and height 200 and margin 20, it spans 20,20 to 180,180.
                Point sqBottomRight = new Point(sqMeas.center.x + sqMeas.width / 2,
                                                sqMeas.center.y + sqMeas.height / 2);
                //define the path the circles travel inside the animator
                int sqShift = sqMeas.margin;
                route = new Path();
                route.addRect(sqTopLeft.x + sqShift,
                              sqTopLeft.y + sqShift,
                              sqBottomRight.x - sqShift,
                              sqBottomRight.y - sqShift,
                              Path.Direction.CCW);
                break;
            case "circle":
                CircleShape circleMeas = new CircleShape(origin,
                                                         w,
                                                         h,
                                                         ballSizeInt);
                route = new Path();
                // The radius is half the measured width minus the margin, so the balls stay inside
                // the view by that margin.
                route.addCircle((float) circleMeas.center.x,
                                (float) circleMeas.center.y,
                                circleMeas.width / 2 - circleMeas.margin,
                                Path.Direction.CCW);
                break;
            case "triangle":
                TriangleShape triMeas = new TriangleShape(origin,
                                                          w,
                                                          h,
                                                          ballSizeInt);
                route = new Path();
                // The path uses absolute measured width and height rather than offsets from
                // origin. It runs bottom-left, top-center, bottom-right and back to the start with
                // lineTo instead of close.
                route.moveTo(triMeas.margin,
                             (float) triMeas.height - triMeas.margin);
                route.lineTo((float) triMeas.center.x,
                             triMeas.margin);
                route.lineTo((float) triMeas.width - triMeas.margin,
                             (float) triMeas.height - triMeas.margin);
                route.lineTo(triMeas.margin,
                             (float) triMeas.height - triMeas.margin);

                break;
            case "star":
                StarShape starMeas = new StarShape(origin,
                                                   w,
                                                   h,
                                                   ballSizeInt);
                // Integer division gives one eighth of the height, so a height of 200 makes inner
                // points 25 px from the center on each axis.
                int size = starMeas.height / 4 / 2;
                Point[] innerStarPoints = new Point[4];
                //create the inner points
                starMeas.fillPoints(innerStarPoints);
                //set the inner star coordinates
                innerStarPoints[0].set(starMeas.center.x - size,
                                       starMeas.center.y - size);
                innerStarPoints[1].set(starMeas.center.x + size,
                                       innerStarPoints[0].y);
                innerStarPoints[2].set(innerStarPoints[1].x,
                                       starMeas.center.y + size);
                innerStarPoints[3].set(innerStarPoints[0].x,
                                       innerStarPoints[2].y);
                Point[] starPoints = new Point[4];
                //create the outer points
                starMeas.fillPoints(starPoints);
                //set the path for the star
                starPoints[0].set(starMeas.margin,
                                  starMeas.center.y);
                starPoints[1].set(starMeas.center.x,
                                  starMeas.margin);
                starPoints[2].set(starMeas.width - starMeas.margin,
                                  starMeas.center.y);
                starPoints[3].set(starMeas.center.x,
                                  starMeas.height - starMeas.margin);
                route = new Path();

                route.moveTo(starPoints[0].x,
                             starPoints[0].y);
                // The path alternates outer and inner points: left, top-left, top, top-right,
                // right, bottom-right, bottom, bottom-left. close then returns to the left point.
                route.lineTo(innerStarPoints[0].x,
                             innerStarPoints[0].y);
                for (int j = 1; j < 4; j++) {
                    route.lineTo(starPoints[j].x,
                                 starPoints[j].y);
                    route.lineTo(innerStarPoints[j].x,
                                 innerStarPoints[j].y);
                }
                route.close();

                break;
            case "diamond":
                DiamondShape diaMeas = new DiamondShape(origin,
                                                        w,
                                                        h,
                                                        ballSizeInt);
                Point[] diaPoints = new Point[4];
                //create the points
                diaMeas.fillPoints(diaPoints);
                //apply shape to it
                int Inset = StringUtils.combine(diaMeas.margin,
                                                2,
                                                diaMeas.width,
                                                2);
                diaPoints[0].set(diaMeas.center.x - Inset,
                                 diaMeas.center.y);
                diaPoints[1].set(diaMeas.center.x,
                                 diaMeas.margin);
                diaPoints[2].set(diaMeas.center.x + Inset,
                                 diaPoints[0].y);
                diaPoints[3].set(diaMeas.center.x,
                                 diaMeas.height - diaMeas.margin);
                route = new Path();
                route.moveTo(diaPoints[0].x,
                             diaPoints[0].y);
                route.lineTo(diaPoints[1].x,
                             diaPoints[1].y);
                route.lineTo(diaPoints[2].x,
                             diaPoints[2].y);
                route.lineTo(diaPoints[3].x,
                             diaPoints[3].y);
                route.close();

                break;
            // Any name not matched above, such as a misspelled attribute value, gets the same
            // infinite route as the default.
            default:
                //unknown shapes fall back to the infinite sign
                route = new InfiniteShape(origin,
                                          w,
                                          h,
                                          ballSizeInt).createPath();

        }
        // Any animators from an earlier size are cancelled before new ones replace them, so two
        // sets never move the balls at once.
        stopLoading();
        int animationDuration = duration;
        //construct the animator with the path
        animator = new PathAnimator(route,
                                    animationDuration);
        animator.listener = new BallViewListener();
        // The animator gets the view's Ball objects themselves, not new ones, so it moves what
        // onDraw paints.
        animator.balls.addAll(balls);

        //if the balls are repeating, construct the behaviour too
        if (repeating) {
            // The repeater shares the route and balls and also gets the spacing and size read from
            // the attributes.
            repeater = new RepeatAnimator(route,
                    repeatDelay,
                    ballSpacing,
                    ballSize);
            repeater.balls.addAll(balls);
        }

        startBalls();
    }

    /**
     * start the animation of the balls
     */
    public void startBalls() {
        //Starts the ball animations
        animator.fractionPerBall = 1.0F / animator.balls.size();
        // Each ball gets an equal share of the path's progress: 3 balls give 1/3 each.
        animator.animation.start();
        if (repeating) {
            repeater.run();
        }
    }

    /**
     * Starts the loop; before the first layout onSizeChanged starts it instead.
     */
    public void startLoading() {
        // Before the first layout there is no animator, so only a redraw is requested and
        // onSizeChanged starts the balls later.
        if (animator != null) {
            startBalls();
        }
        invalidate();
    }

    /**
     * Stops the loop, the repeat runs included.
     */
    public void stopLoading() {
        // Each animator is checked separately because the repeater exists only when repeating was
        // set at the last size change.
        if (animator != null) {
            animator.animation.cancel();
        }
        if (repeater != null) {
            repeater.animation.cancel();
        }
    }

    /***Listeners**/
    public class BallViewListener
            implements
            BallAnimator.Listener {
    }
}
