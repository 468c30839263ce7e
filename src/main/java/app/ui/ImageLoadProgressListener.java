/*
 * Glide request listener that hides a progress spinner once an image has loaded. Both callbacks
 * return false, so Glide still sets the resource or error drawable on the target itself.
 */
package app.ui;

import android.view.View;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class ImageLoadProgressListener implements RequestListener<String, GlideDrawable> {
    public final CircularProgressView progressBar;

    public ImageLoadProgressListener(ImagePagerAdapter a, CircularProgressView progress) {
        progressBar = progress;
    }

    @Override
    public boolean onException(Exception e, String model,
                               Target<GlideDrawable> target,
                               boolean isFirstResource) {
        // On failure the spinner is left in its current state.
        return false;
    }

    @Override
    public boolean onResourceReady(GlideDrawable resource,
                                   String model,
                                   Target<GlideDrawable> target,
                                   boolean isFromMemoryCache,
                                   boolean isFirstResource) {
        // INVISIBLE rather than GONE keeps the spinner's layout space, so the cell does not
        // reflow.
        progressBar.setVisibility(View.INVISIBLE);
        return false;
    }
}
