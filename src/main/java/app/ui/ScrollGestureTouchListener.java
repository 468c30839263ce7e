/*
 * Passes touches to a gesture detector while the people layout is visible, and toggles the panel
 * when the detector reports a gesture.
 */
package app.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class ScrollGestureTouchListener implements View.OnTouchListener {
    public final PeoplePanel owner;
    public final GestureDetector detector;

    public ScrollGestureTouchListener(PeoplePanel owner, GestureDetector detector) {
        this.owner = owner;
        this.detector = detector;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (owner.peopleLayout.getVisibility() == View.VISIBLE && detector.onTouchEvent(event)) {
            owner.togglePanel();
        }

        // Returning true consumes every touch, even while the layout is hidden and the detector is
        // skipped.
        return true;
    }
}
