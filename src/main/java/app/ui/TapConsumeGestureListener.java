/*
 * Gesture listener that reports every single tap as handled. All other gestures keep the default
 * unhandled result.
 */
package app.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class TapConsumeGestureListener extends GestureDetector.SimpleOnGestureListener {
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return true;
    }
}
