/*
 * Click handler for the photo source chooser on the missing-profile-photo screen. It closes the
 * chooser. It then opens the Facebook album picker, or starts a Facebook login that asks for the
 * read permissions when the current token lacks photo access.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import com.solmetec.dice.FacebookAlbumActivity;
import com.solmetec.dice.MainActivity;
import com.solmetec.dice.MissingProfilePhotoActivity;
import com.facebook.AccessToken;

import java.util.Arrays;

public class PhotoPickerClickListener implements View.OnClickListener {
    public final MissingProfilePhotoActivity activity;

    public PhotoPickerClickListener(MissingProfilePhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        MissingProfilePhotoActivity.getChooserDialog(this.activity).dismiss();
        AccessToken token = AccessToken.getCurrentAccessToken();
        // The album screen opens if there is no callback manager, no current token, or a token
        // that already has user_photos; only a token without it leads to the login.
        if (MissingProfilePhotoActivity.getCallbackManager(this.activity) == null || token == null || token.getPermissions().contains("user_photos")) {
            Intent intent = new Intent(this.activity, FacebookAlbumActivity.class);
            intent.putExtra("post_method", 1);
            // The album result comes back to the activity under request code 106.
            this.activity.startActivityForResult(intent, 106);
        } else {
            // The photo permission is missing, so log in again asking for it
            com.facebook.login.LoginManager.getInstance().logInWithReadPermissions(this.activity, Arrays.asList(MainActivity.facebookReadPermissions));
        }
    }
}
