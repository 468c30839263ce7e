/*
 * Confirms a block from the profile screen's dialog: the video chat button is hidden at once and,
 * when logged in, a block request for the shown profile is sent, with BlockResultListener
 * reporting the result.
 */
package app.ui;

import android.content.DialogInterface;
import android.view.View;

import app.backend.Backend;

import com.solmetec.dice.ProfileActivity;

public class ProfileClickListener implements DialogInterface.OnClickListener {
    public final ProfileActivity activity;
    public final String userId;

    public ProfileClickListener(ProfileActivity inst, String uid) {
        activity = inst;
        userId = uid;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The button is hidden even when a logged-out user sends no request.
        ProfileActivity.getVideoChatButton(activity).setVisibility(View.GONE);

        if (Backend.isLoggedIn()) {
            Backend.instance.blockUser(ProfileActivity.getUid(activity), new BlockResultListener(this));
        }
    }
}
