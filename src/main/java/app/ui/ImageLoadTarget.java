/*
 * Glide bitmap target that shows a loaded photo in its image view and then stops and hides the
 * spinner drawn over it.
 */
package app.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

public class ImageLoadTarget extends com.bumptech.glide.request.target.BitmapImageViewTarget {
    public final CircularProgressView progressView;

    public ImageLoadTarget(ProfileImagePagerAdapter adapter, ImageView imageView, CircularProgressView progressView) {
        super(imageView);
        this.progressView = progressView;
    }

    @Override
    public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation animation) {
        // The superclass sets the bitmap first, so the spinner disappears only once the image is
        // in place.
        super.onResourceReady((Bitmap) resource, animation);
        this.progressView.stopAnimation();
        // INVISIBLE, so the spinner keeps its layout space.
        this.progressView.setVisibility(View.INVISIBLE);
    }
}
