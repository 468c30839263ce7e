/*
 * Throttled click that opens MessageActivity from a profile, passing the profile's uid, name and
 * profile photo plus createContext 2 and the caller's simple class name.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import app.backend.User;
import com.solmetec.dice.MessageActivity;
import com.solmetec.dice.ProfileActivity;

public class OpenMessageListener extends ThrottledClickListener {
    public final ProfileActivity activity;
    public final User profileData;

    public OpenMessageListener(ProfileActivity activity, User aa1) {
        super();
        this.activity = activity;
        this.profileData = aa1;
    }

    @Override
    public void onThrottledClick(View view) {
        Intent intent = new Intent(activity, MessageActivity.class);
        intent.putExtra("createContext", 2);
        intent.putExtra("uid", this.profileData.uid);
        intent.putExtra("name", this.profileData.name);
        intent.putExtra("profileUrl", this.profileData.photoSet.profilePhoto);
        intent.putExtra("calling_activity", ProfileActivity.class.getSimpleName());
        // Started for result with request code 1, so ProfileActivity can receive the outcome of
        // the message screen.
        activity.startActivityForResult(intent, 1);
    }
}
