/*
 * Returns the profile editor from the rearrange view to normal viewing once the transition
 * animation ends or is cancelled. updateLayout hides the photo cells and the rearrange view,
 * restores the pager's height and shows the pager, edit button and, for more than one photo, the
 * page indicator, then makes the intro text read-only, scrolls to the top and clears the editing
 * flag.
 */
package app.ui;

import android.animation.Animator;
import android.view.View;
import android.widget.RelativeLayout;

import app.backend.User2;
import com.solmetec.dice.ProfileEditActivity;

public class ProfileEditAnimListener implements Animator.AnimatorListener {
    public final ProfileEditActivity activity;

    public ProfileEditAnimListener(ProfileEditActivity activity) {
        this.activity = activity;
    }

    public final void updateLayout() {
        ProfileEditActivity.getCellContainer(this.activity).setVisibility(View.INVISIBLE);
        ProfileEditActivity.getRearrangeView(this.activity).setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ProfileEditActivity.getPhotoPager(this.activity).getLayoutParams();
        params.height = ProfileEditActivity.getPagerHeight(this.activity);
        ProfileEditActivity.getPhotoPager(this.activity).setLayoutParams(params);
        // User2.instance must be non-null here; with a single photo the indicator is left as it
        // was.
        if (User2.instance.content.getPhotoCount() > 1) {
            ProfileEditActivity.getPageIndicator(this.activity).setVisibility(View.VISIBLE);
        }
        ProfileEditActivity.getPhotoPager(this.activity).setVisibility(View.VISIBLE);
        ProfileEditActivity.getFabEdit(this.activity).setVisibility(View.VISIBLE);
        ProfileEditActivity.getIntroEdit(this.activity).setHint("");
        ProfileEditActivity.getIntroEdit(this.activity).setFocusable(false);
        ProfileEditActivity.getIntroEdit(this.activity).setFocusableInTouchMode(false);
        ProfileEditActivity.getScrollView(this.activity).scrollTo(0, 0);
        ProfileEditActivity.getIntroEdit(this.activity).setCursorVisible(false);
        ProfileEditActivity.setEditing(this.activity, false);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // Cancel also restores the layout, so an interrupted animation does not leave the editor
        // half switched; Android also calls onAnimationEnd after a cancel, and repeating the steps
        // sets the same values.
        updateLayout();
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        updateLayout();
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }
}
