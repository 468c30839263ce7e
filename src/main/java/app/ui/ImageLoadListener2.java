/*
 * Glide request listener for a category cell: a ready image hides the cell's progress view, and a
 * failure changes nothing on screen.
 */
package app.ui;

import android.view.View;

public class ImageLoadListener2 implements com.bumptech.glide.request.RequestListener {
    public final CategoryAdapter.CategoryViewHolder target;

    public ImageLoadListener2(CategoryAdapter categoryAdapter, CategoryAdapter.CategoryViewHolder categoryViewHolder) {
        this.target = categoryViewHolder;
    }

    @Override
    public boolean onResourceReady(Object resource, Object model, com.bumptech.glide.request.target.Target target, boolean isFromMemoryCache, boolean isFirstResource) {
        com.bumptech.glide.load.resource.gif.GifDrawable drawable = (com.bumptech.glide.load.resource.gif.GifDrawable) resource;
        String path = (String) model;
        this.target.progressView.setVisibility(View.INVISIBLE);
        // Returning false lets Glide go on to hand the resource to the target itself.
        return false;
    }

    @Override
    public boolean onException(Exception e, Object model, com.bumptech.glide.request.target.Target target, boolean isFirstResource) {
        String path = (String) model;
        // Returning false keeps Glide's normal failure handling for the target.
        return false;
    }
}
