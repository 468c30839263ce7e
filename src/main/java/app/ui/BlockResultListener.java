/*
 * Receives the result of the block request sent by ProfileClickListener and reports it to the
 * user. Both paths stop early when the user is logged out or the profile activity is finishing or
 * destroyed, so no text or state is applied to a closed screen.
 */
package app.ui;

import app.backend.Backend;

import com.solmetec.dice.App;
import com.solmetec.dice.ProfileActivity;
import com.solmetec.dice.R;

public class BlockResultListener implements Callback<Result> {
    public final ProfileClickListener owner;

    public BlockResultListener(ProfileClickListener inst) {
        owner = inst;
    }

    @Override
    public void onSuccess(Result data) {
        if (!Backend.isLoggedIn()) {
            return;
        }

        if (owner.activity.isFinishing() || owner.activity.isDestroyed()) {
            return;
        }

        // The shown profile is flagged as blocked before the confirmation naming the blocked user
        // is posted.
        ProfileActivity.getProfile(owner.activity).blocked = true;

        App.postTextMessage(owner.activity.getString(R.string.blocked, owner.userId));
    }

    @Override
    public void onError(String message) {
        if (!Backend.isLoggedIn()) {
            return;
        }

        if (owner.activity.isFinishing() || owner.activity.isDestroyed()) {
            return;
        }

        App.postTextMessage(owner.activity.getString(R.string.block_failed) + " " + owner.activity.getString(R.string.please_try_again));
    }
}
