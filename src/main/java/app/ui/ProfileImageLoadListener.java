/*
 * Glide listener for an OnlineUserAdapter row. A failed load puts the placeholder thumbnail into
 * the row's photo view, and a successful one is left to Glide. Both callbacks return false, so
 * Glide continues its normal handling.
 */
package app.ui;

import com.solmetec.dice.R;

public class ProfileImageLoadListener implements com.bumptech.glide.request.RequestListener {
  public final OnlineUserAdapter.ViewHolder holder;

  /**
   * The adapter argument is not stored; only the holder is kept.
   */
  public ProfileImageLoadListener(OnlineUserAdapter adapter,
      OnlineUserAdapter.ViewHolder holder) {
    this.holder = holder;
  }

  public boolean onException(Exception exception, Object model, com.bumptech.glide.request.target.Target target, boolean firstResource) {
    this.holder.photo.setImageResource(R.drawable.profile_thumb);
    return false;
  }

  public boolean onResourceReady(Object resource, Object model, com.bumptech.glide.request.target.Target target,
      boolean fromCache, boolean firstResource) {
    return false;
  }
}
