package app.ui;

import android.view.View;

/**
 * Image load listener that hides the cell's progress view when the image is ready.
 */
public class ImageLoadListener2 implements d.b.a.h.e_2 {
    public final CategoryAdapter.CategoryViewHolder target;

    public ImageLoadListener2(CategoryAdapter categoryAdapter, CategoryAdapter.CategoryViewHolder categoryViewHolder) {
        this.target = categoryViewHolder;
    }

    @Override
    public boolean a(Object resource, Object model, d.b.a.h.b.j_2 target, boolean isFromMemoryCache, boolean isFirstResource) {
        d.b.a.d.d.d.b_2 drawable = (d.b.a.d.d.d.b_2) resource;
        String path = (String) model;
        this.target.progressView.setVisibility(View.INVISIBLE);
        // Returning false leaves the image for the target to display normally.
        return false;
    }

    @Override
    public boolean a(Exception e, Object model, d.b.a.h.b.j_2 target, boolean isFirstResource) {
        String path = (String) model;
        // On failure the progress view stays visible; false keeps default error handling.
        return false;
    }
}
