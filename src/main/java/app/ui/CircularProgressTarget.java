/*
 * A Glide bitmap target that puts a loaded image into its ImageView, then stops and hides the
 * circular progress spinner shown during the load.
 */
package app.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

public class CircularProgressTarget extends com.bumptech.glide.request.target.BitmapImageViewTarget {
    
    public final CircularProgressView progressView;
    
    public CircularProgressTarget(PhotoPagerAdapter parent, ImageView imageView, CircularProgressView progressView) {
        super(imageView);
        this.progressView = progressView;
    }
    
    @Override
    public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation transition) {
        // The superclass sets the bitmap first. The spinner is hidden only after that, and
        // INVISIBLE keeps its layout space.
        super.onResourceReady((Bitmap)resource, transition);
        progressView.stopAnimation();
        progressView.setVisibility(View.INVISIBLE);
    }
}
