package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.solmetec.dice.MessageActivity;
import com.solmetec.dice.R;

import common.DateUtils;

public class MessageImageLoadListener implements d.b.a.h.e_2 {
  public final MessageActivity activity;

  public MessageImageLoadListener(MessageActivity activity) {
    this.activity = activity;
  }

  public boolean a(Exception exception, Object model, d.b.a.h.b.j_2 target, boolean firstResource) {
    // A failed load sets the placeholder as background.
    MessageActivity.getProfileImageView(this.activity).setBackgroundResource(R.drawable.profile_thumb);
    return false;
  }

  public boolean a(Object resource, Object model, d.b.a.h.b.j_2 target, boolean fromCache,
      boolean firstResource) {
    Bitmap bitmap = (Bitmap) resource;
    // One factor for both axes scales the width to the screen width and keeps the aspect ratio.
    float scale = DateUtils.getScreenWidth((Context) this.activity) / bitmap.getWidth();
    Bitmap scaled = DateUtils.scaleBitmap(bitmap, scale, scale);
    MessageActivity target2 = this.activity;
    MessageActivity.setProfileDrawable(target2, new BitmapDrawable(target2.getResources(), scaled));
    // The menu is rebuilt after the new drawable is set.
    this.activity.invalidateOptionsMenu();
    return false;
  }
}
