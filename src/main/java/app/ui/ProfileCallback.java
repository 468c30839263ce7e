/*
 * Handles a profile fetch for a ProfileActivity. On success, and only while logged in with a User2
 * instance and an activity that is neither finishing nor destroyed, it hides the loading view and
 * stores the returned User. It then sets read-only mode from that profile's grouped-and-allowed
 * flag and shows it. Errors pass the same login and lifecycle checks: "not_found" posts a
 * deleted-user alert and closes the screen, and any other error hides the loading view and posts a
 * failure alert.
 */
package app.ui;

import android.view.View;

import com.solmetec.dice.App;
import com.solmetec.dice.ProfileActivity;
import com.solmetec.dice.R;

import app.backend.Backend;
import app.backend.User;
import app.backend.User2;

public class ProfileCallback implements Callback {
    public final ProfileActivity activity;
    public final View view;

    public ProfileCallback(ProfileActivity activity, final View loadingView) {
        this.activity = activity;
        this.view = loadingView;
    }

    @Override
    public void onSuccess(final Object obj) {
        final Result res = (Result) obj;
        final User2 user = User2.instance;

        // The lifecycle checks stop a late response from touching the views of a closed activity.
        if (Backend.isLoggedIn() && user != null && !this.activity.isFinishing() && !activity.isDestroyed()) {
            this.view.setVisibility(View.INVISIBLE);

            ProfileActivity.setProfile(activity, (User) res.data);
            ProfileActivity.setReadOnly(activity, ProfileActivity.getProfile(activity).isGroupedAndAllowed());
            ProfileActivity.showProfile(activity, ProfileActivity.getProfile(activity));
        }
    }

    @Override
    public void onError(final String msg) {
        if (Backend.isLoggedIn())  {
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                // Matched without regard to case, so "NOT_FOUND" counts too; the loading view is
                // left alone here because the activity finishes.
                if (msg.equalsIgnoreCase("not_found")) {
                    App.postActivityInt(activity, R.string.alert_message_deleted_user);
                    activity.finish();
                } else {
                    this.view.setVisibility(View.INVISIBLE);
                    App.postActivityInt(activity, R.string.profile_data_failed);
                }
            }
        }
    }
}
