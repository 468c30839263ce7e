/*
 * Opens a screen for a tapped entry in the nearby list. It ignores taps past the end of the user
 * list or while the fragment's skip-resume flag is set. Otherwise it sets that flag and starts one
 * of two activities, chosen by the current user's isAvailable result.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import app.backend.User2;
import app.backend.UserInfo;
import com.solmetec.dice.MissingProfilePhotoActivity;
import com.solmetec.dice.NearbyFragment;
import com.solmetec.dice.ProfileActivity;

public class NearbyItemClickListener implements AdapterView.OnItemClickListener {
    public final NearbyFragment fragment;

    public NearbyItemClickListener(NearbyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The size check drops a position beyond the current list; with 3 users, position 3
        // returns here.
        if (position >= NearbyFragment.getUsers(this.fragment).size() || NearbyFragment.isSkipResume(this.fragment)) {
            return;
        }

        User2 currentUser = User2.instance;
        UserInfo user = (UserInfo) NearbyFragment.getUsers(this.fragment).get(position);
        if (currentUser == null || user == null) {
            return;
        }

        // While this flag stays set, later taps return at the check above, so a second screen is
        // not stacked.
        NearbyFragment.setSkipResume(this.fragment, true);
        if (currentUser.isAvailable()) {
            Intent profileActivity = new Intent(this.fragment.getActivity(), MissingProfilePhotoActivity.class);
            ((Activity) NearbyFragment.getListener(this.fragment)).startActivity(profileActivity);
        } else {
            // ProfileActivity receives the tapped user's uid and is started for result with
            // request code 101 through the fragment's listener, which must be an Activity.
            Intent profileActivity = new Intent(this.fragment.getActivity(), ProfileActivity.class);
            profileActivity.putExtra("uid", user.uid);
            ((Activity) NearbyFragment.getListener(this.fragment)).startActivityForResult(profileActivity, 101);
        }
    }
}
