package app.ui;

import com.solmetec.dice.R;

public class ProfileImageLoadListener implements d.b.a.h.e_2 {
  public final OnlineUserAdapter.ViewHolder holder;

  /**
   * The adapter is not kept.
   */
  public ProfileImageLoadListener(OnlineUserAdapter adapter,
      OnlineUserAdapter.ViewHolder holder) {
    this.holder = holder;
  }

  public boolean a(Exception exception, Object model, d.b.a.h.b.j_2 target, boolean firstResource) {
    // A failed load shows the placeholder thumbnail; success changes nothing.
    this.holder.profileImage.setImageResource(R.drawable.profile_thumb);
    return false;
  }

  public boolean a(Object resource, Object model, d.b.a.h.b.j_2 target,
      boolean fromCache, boolean firstResource) {
    return false;
  }
}
