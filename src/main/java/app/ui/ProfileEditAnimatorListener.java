/*
 * Switches the profile screen into edit mode around an animation. At the start it shows the cell
 * container and hides the page indicator, photo pager and edit button. At the end, or on cancel,
 * it readies the intro field for typing, scrolls to the top and sets the editing flag.
 */
package app.ui;

import android.animation.Animator;
import android.view.View;

import com.solmetec.dice.ProfileEditActivity;
import com.solmetec.dice.R;

public class ProfileEditAnimatorListener implements Animator.AnimatorListener {
    public final ProfileEditActivity activity;

    public ProfileEditAnimatorListener(ProfileEditActivity activity) {
        this.activity = activity;
    }

    /**
     * End and cancel both call this, so an interrupted animation still leaves the screen fully in
     * edit mode.
     */
    public final void resetEditState() {
        ProfileEditActivity.getIntroEdit(activity).setHint(R.string.hint_edit);
        ProfileEditActivity.getIntroEdit(activity).setFocusable(true);
        ProfileEditActivity.getIntroEdit(activity).setFocusableInTouchMode(true);
        ProfileEditActivity.getIntroEdit(activity).setCursorVisible(true);
        ProfileEditActivity.getScrollView(activity).scrollTo(0, 0);
        ProfileEditActivity.setEditing(activity, true);
    }

    @Override
    public void onAnimationStart(Animator animation) {
        ProfileEditActivity.getCellContainer(activity).setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the space these views take in the layout.
        ProfileEditActivity.getPageIndicator(activity).setVisibility(View.INVISIBLE);
        ProfileEditActivity.getPhotoPager(activity).setVisibility(View.INVISIBLE);
        ProfileEditActivity.getFabEdit(activity).setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        resetEditState();
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        resetEditState();
    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
