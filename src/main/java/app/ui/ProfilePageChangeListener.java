/*
 * Page listener for the profile pager that hides the video chat button on the page at index
 * lastPage - 1 and shows it again on any other page.
 */
package app.ui;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.solmetec.dice.ProfileActivity;

public class ProfilePageChangeListener implements ViewPager.OnPageChangeListener {
    public final ProfileActivity activity;
    public final int lastPage;

    public ProfilePageChangeListener(ProfileActivity activity, int i) {
        this.activity = activity;
        this.lastPage = i;
    }

    @Override
    public void onPageScrollStateChanged(int i) {}

    @Override
    public void onPageScrolled(int i, float f, int i2) {}

    @Override
    public void onPageSelected(int position) {
        // With lastPage 4, selecting position 3 hides the button, and positions 0 to 2 show it.
        if (position == this.lastPage - 1) {
            // INVISIBLE keeps the bar's space, so the layout does not shift.
            if (ProfileActivity.getVideoChatButton(this.activity).getVisibility() == View.VISIBLE) {
                ProfileActivity.getVideoChatButton(this.activity).setVisibility(View.INVISIBLE);
            }
        } else if (ProfileActivity.getVideoChatButton(this.activity).getVisibility() == View.INVISIBLE) {
            ProfileActivity.getVideoChatButton(this.activity).setVisibility(View.VISIBLE);
        }
    }
}
