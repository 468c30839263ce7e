/*
 * Strips every page change listener from a ProfileActivity's photo pager and hides its video chat
 * button, so swipes on the pager trigger no further callbacks.
 */
package app.ui;

import android.view.View;

import com.solmetec.dice.ProfileActivity;

public class ClearPagerRunnable implements Runnable {
    public final ProfileActivity activity;

    public ClearPagerRunnable(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ProfileActivity.getPhotoPager(activity).clearOnPageChangeListeners();
        ProfileActivity.getVideoChatButton(activity).setVisibility(View.INVISIBLE);
    }
}
