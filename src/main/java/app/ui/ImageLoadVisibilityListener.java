/*
 * Glide listener for a GifSearchAdapter row: when the GIF is ready it hides that row's progress
 * view and marks its GifItem as loaded, and a failed load changes nothing. Both callbacks return
 * false, so Glide still shows the result or error itself.
 */
package app.ui;

import android.view.View;

public class ImageLoadVisibilityListener implements com.bumptech.glide.request.RequestListener {

    public final GifSearchAdapter.GifViewHolder holder;
    public final GifItem target;

    public ImageLoadVisibilityListener(GifSearchAdapter gifSearchAdapter, GifSearchAdapter.GifViewHolder holder, GifItem target) {
        this.holder = holder;
        this.target = target;
    }

    @Override
    public boolean onResourceReady(Object resource, Object model, com.bumptech.glide.request.target.Target target, boolean isFromCache, boolean isFirstResource) {
        com.bumptech.glide.load.resource.gif.GifDrawable drawable = (com.bumptech.glide.load.resource.gif.GifDrawable)resource;
        String url = (String)model;

        holder.progressView.setVisibility(View.INVISIBLE);
        // The flag is set on the data item rather than on the holder, which belongs to a
        // recyclable view.
        this.target.loaded = true;

        return false;
    }

    @Override
    public boolean onException(Exception e, Object model, com.bumptech.glide.request.target.Target target, boolean isFirstResource) {
        String url = (String)model;
        return false;
    }
}
