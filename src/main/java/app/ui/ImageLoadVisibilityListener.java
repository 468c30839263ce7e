package app.ui;

import android.view.View;

/**
 * Hides a GIF cell's spinner and marks its item loaded once the image is ready.
 */
public class ImageLoadVisibilityListener implements d.b.a.h.e_2 {

    public final GifSearchAdapter.GifViewHolder holder;
    public final GifItem target;

    public ImageLoadVisibilityListener(GifSearchAdapter gifSearchAdapter, GifSearchAdapter.GifViewHolder holder, GifItem target) {
        this.holder = holder;
        this.target = target;
    }

    @Override
    public boolean a(Object resource, Object model, d.b.a.h.b.j_2 target, boolean isFromCache, boolean isFirstResource) {
        d.b.a.d.d.d.b_2 drawable = (d.b.a.d.d.d.b_2)resource;
        String url = (String)model;

        holder.progressView.setVisibility(View.INVISIBLE);
        // The loaded flag stays false on failure, so the spinner stays and the item is not marked
        // done.
        this.target.loaded = true;

        return false;
    }

    @Override
    public boolean a(Exception e, Object model, d.b.a.h.b.j_2 target, boolean isFirstResource) {
        String url = (String)model;
        return false;
    }
}
