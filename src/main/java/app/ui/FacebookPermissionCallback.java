/*
 * Handles a Facebook login result for the profile editor: if this login granted user_photos it
 * opens FacebookAlbumActivity for a result, while error and cancel only write a debug log.
 */
package app.ui;

import android.content.Intent;

import com.solmetec.dice.FacebookAlbumActivity;
import com.solmetec.dice.Logger;
import com.solmetec.dice.ProfileEditActivity;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

public class FacebookPermissionCallback implements FacebookCallback<LoginResult> {
    public final ProfileEditActivity activity;

    public FacebookPermissionCallback(ProfileEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(FacebookException error) {
        Logger.d("ProfileEditActivity", "onCancel");
    }

    @Override
    public void onCancel() {
        Logger.d("ProfileEditActivity", "onCancel");
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        // getRecentlyGrantedPermissions lists only what this login granted, so a success without
        // user_photos opens nothing.
        if (loginResult.getRecentlyGrantedPermissions().contains("user_photos")) {
            Intent intent = new Intent(activity, FacebookAlbumActivity.class);
            // post_method carries the editor's target index to the album screen; 106 is the
            // request code returned with its result.
            intent.putExtra("post_method", ProfileEditActivity.getTargetIndex(activity));
            activity.startActivityForResult(intent, 106);
        }
    }
}
