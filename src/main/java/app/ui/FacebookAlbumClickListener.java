/*
 * Handles a tap on the Facebook album choice. It closes the gallery dialog, then does one of two
 * things: it asks Facebook for read permissions when the current token lacks user_photos, or it
 * opens FacebookAlbumActivity for a result and passes on the post method given at construction.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import com.solmetec.dice.FacebookAlbumActivity;
import com.solmetec.dice.MainActivity;
import com.solmetec.dice.ProfileEditActivity;
import com.facebook.AccessToken;

import java.util.Arrays;

public class FacebookAlbumClickListener implements View.OnClickListener {
    /**
     * Passed unchanged to the album screen as the post_method extra.
     */
    public final int postMethod;
    public final ProfileEditActivity activity;

    public FacebookAlbumClickListener(ProfileEditActivity activity, int postMethod) {
        this.activity = activity;
        this.postMethod = postMethod;
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        ProfileEditActivity.getGalleryDialog(this.activity).dismiss();

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // Permissions are requested only when a callback manager exists, a token exists and the
        // token lacks user_photos; a missing token or callback manager goes straight to the album
        // screen.
        if (ProfileEditActivity.getCallbackManager(this.activity) != null && accessToken != null &&
                !accessToken.getPermissions().contains("user_photos")) {
            com.facebook.login.LoginManager.getInstance()
                    .logInWithReadPermissions(this.activity, Arrays.asList(MainActivity.facebookReadPermissions));
        } else {
            intent = new Intent(this.activity, FacebookAlbumActivity.class);
            intent.putExtra("post_method", this.postMethod);
            this.activity.startActivityForResult(intent, 106);
        }
    }
}
