/*
 * Facebook login callback for MissingProfilePhotoActivity. When the login has just granted
 * user_photos, it opens FacebookAlbumActivity for a result, with post_method 1 and request code
 * 106. Errors and cancels only log.
 */
package app.ui;

import android.content.Intent;

import com.solmetec.dice.FacebookAlbumActivity;
import com.solmetec.dice.Logger;
import com.solmetec.dice.MissingProfilePhotoActivity;

public class PhotoLoadCallback implements com.facebook.FacebookCallback {
  public final MissingProfilePhotoActivity activity;

  public PhotoLoadCallback(MissingProfilePhotoActivity activity) {
    this.activity = activity;
  }

  public void onError(com.facebook.FacebookException error) {
    Logger.d("MissingProfilePhotoActivity", "onCancel");
  }

  public void onCancel() {
    Logger.d("MissingProfilePhotoActivity", "onCancel");
  }

  public void onSuccess(Object result) {
    // Only recently granted permissions are checked, so a success that did not newly grant
    // user_photos opens nothing.
    if (((com.facebook.login.LoginResult) result).getRecentlyGrantedPermissions().contains("user_photos")) {
      Intent intent = new Intent(this.activity, FacebookAlbumActivity.class);
      intent.putExtra("post_method", 1);
      this.activity.startActivityForResult(intent, 106);
    }
  }
}
