/*
 * Glide listener for MessageActivity's profile image. On failure it sets a placeholder background
 * on the profile view. On success it scales the bitmap to the screen width, installs it as the
 * profile drawable and invalidates the options menu.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.solmetec.dice.MessageActivity;
import com.solmetec.dice.R;

import util.DateUtils;

public class MessageImageLoadListener implements com.bumptech.glide.request.RequestListener {
  public final MessageActivity activity;

  public MessageImageLoadListener(MessageActivity activity) {
    this.activity = activity;
  }

  public boolean onException(Exception exception, Object model, com.bumptech.glide.request.target.Target target, boolean firstResource) {
    MessageActivity.getProfileImageView(this.activity).setBackgroundResource(R.drawable.profile_thumb);
    return false;
  }

  public boolean onResourceReady(Object resource, Object model, com.bumptech.glide.request.target.Target target, boolean fromCache,
      boolean firstResource) {
    Bitmap bitmap = (Bitmap) resource;
    // One factor is used for both axes, keeping the aspect ratio; for example, a 1080 screen width
    // and a 540-wide bitmap give a factor of 2.
    float scale = DateUtils.getScreenWidth((Context) this.activity) / bitmap.getWidth();
    Bitmap scaled = DateUtils.scaleBitmap(bitmap, scale, scale);
    MessageActivity target2 = this.activity;
    MessageActivity.setProfileDrawable(target2, new BitmapDrawable(target2.getResources(), scaled));
    // Android recreates the options menu after this, so it reflects the newly set drawable.
    this.activity.invalidateOptionsMenu();
    // Returning false in both callbacks lets Glide go on with its own handling of the result.
    return false;
  }
}
