package app.ui;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

/**
 * Stops and hides the progress spinner once the bitmap has been set on the image view.
 */
public class ImageLoadTarget extends d.b.a.h.b.b_2 {
    public final CircularProgressView progressView;

    public ImageLoadTarget(ProfileImagePagerAdapter adapter, ImageView imageView, CircularProgressView progressView) {
        super(imageView);
        this.progressView = progressView;
    }

    @Override
    public void a(Object resource, d.b.a.h.a.c_2 animation) {
        // The resource must be a Bitmap, or the cast throws.
        super.a((Bitmap) resource, animation);
        this.progressView.c();
        // 4 is View.INVISIBLE, so the spinner keeps its layout space.
        this.progressView.setVisibility(4);
    }
}
