/*
 * Glide listener for a MessageAdapter row that hides the row's progress view once the image is
 * ready. Both callbacks return false, so Glide still hands the result or error to its target as
 * usual.
 */
package app.ui;

import android.view.View;

public class ImageLoadListener6 implements com.bumptech.glide.request.RequestListener {
  public final MessageAdapter.ViewHolder holder;

  /**
   * The adapter argument is not stored; only the holder is kept.
   */
  public ImageLoadListener6(MessageAdapter adapter, MessageAdapter.ViewHolder holder) {
    this.holder = holder;
  }

  public boolean onException(Exception exception, Object model, com.bumptech.glide.request.target.Target target, boolean firstResource) {
    return false;
  }

  public boolean onResourceReady(Object resource, Object model,
      com.bumptech.glide.request.target.Target target, boolean fromCache, boolean firstResource) {
    // INVISIBLE: the progress view hides but keeps its space. Failure leaves it shown.
    this.holder.progress.setVisibility(View.INVISIBLE);
    return false;
  }
}
