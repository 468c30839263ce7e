package app.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

/**
 * Image target that stops and hides the spinner once the bitmap is set.
 */
public class CircularProgressTarget extends d.b.a.h.b.b_2 {
    
    public final CircularProgressView progressView;
    
    public CircularProgressTarget(PhotoPagerAdapter parent, ImageView imageView, CircularProgressView progressView) {
        super(imageView);
        this.progressView = progressView;
    }
    
    @Override
    public void a(Object resource, d.b.a.h.a.c_2 transition) {
        // The image is applied before the spinner is hidden, so no blank gap shows between them.
        super.a((Bitmap)resource, transition);
        progressView.c();
        progressView.setVisibility(View.INVISIBLE);
    }
}
