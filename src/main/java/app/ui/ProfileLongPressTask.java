/*
 * Runnable that starts a photo drag in the profile editor. If a cell is selected, it locks
 * scrolling and records that cell's rectangle and index as the drag start and drop target. It then
 * brings the cell's view to the front and vibrates briefly. Last, it takes focus, the cursor and
 * the keyboard away from the intro text field.
 */
package app.ui;

import android.content.Context;
import android.graphics.RectF;
import android.os.Vibrator;

import com.solmetec.dice.Logger;
import com.solmetec.dice.ProfileEditActivity;

public class ProfileLongPressTask implements Runnable {
    public final ProfileEditActivity activity;

    public ProfileLongPressTask(ProfileEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // An index of -1 means no cell is selected, so the task does nothing.
        if (ProfileEditActivity.getSelectedIndex(this.activity) != -1) {
            ProfileEditActivity.getScrollView(this.activity).setScrollingEnabled(false);

            // The rectangle is copied, so later changes to the drag rectangle leave the stored
            // cell layout unchanged.
            ProfileEditActivity.setDragStartRect(this.activity, new RectF(ProfileEditActivity.getCellRects(this.activity)[ProfileEditActivity.getSelectedIndex(this.activity)]));
            ProfileEditActivity.setDropIndex(this.activity, ProfileEditActivity.getSelectedIndex(this.activity));
            // The drop index starts at the selected cell while the drag index is reset to -1.
            ProfileEditActivity.setDragIndex(this.activity, -1);

            // Cell views are tagged with their Integer index, so findViewWithTag finds the view
            // for the drop index.
            ProfileEditActivity.setDragView(this.activity, ProfileEditActivity.getCellContainer(this.activity).findViewWithTag(Integer.valueOf(ProfileEditActivity.getDropIndex(this.activity))));
            ProfileEditActivity.getCellContainer(this.activity).bringChildToFront(ProfileEditActivity.getDragView(this.activity));
            ((Vibrator) this.activity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(50);

            Logger.d("ProfileEditActivity", "LongPressed");

            ProfileEditActivity.getIntroEdit(this.activity).setFocusable(false);
            ProfileEditActivity.getIntroEdit(this.activity).setFocusableInTouchMode(false);
            ProfileEditActivity.getIntroEdit(this.activity).setCursorVisible(false);
            ProfileEditActivity.hideKeyboard(this.activity);
        }
    }
}
