/*
 * Cancels the premium store's timer on any touch and returns false, so the touch is not consumed
 * and the view still handles it normally.
 */
package app.ui;

import android.view.MotionEvent;
import android.view.View;

import com.solmetec.dice.PremiumStoreActivity;

public class PremiumStoreTouchListener implements View.OnTouchListener {
    public final PremiumStoreActivity activity;

    public PremiumStoreTouchListener(PremiumStoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        PremiumStoreActivity.cancelTimer(activity);
        return false;
    }
}
