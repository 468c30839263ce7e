/*
 * Reveals a poke cell's remove button once Glide finishes with its image, whether the load failed
 * or succeeded, so the button appears only after the image attempt ends.
 */
package app.ui;

import android.view.View;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class ImageLoadListener4 implements RequestListener<String, GlideDrawable>
{
    public final PokeUserAdapter.PokeViewHolder holder;

    public ImageLoadListener4(PokeUserAdapter adapter, PokeUserAdapter.PokeViewHolder holder)
    {
        this.holder = holder;
    }

    @Override
    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource)
    {
        holder.removeButton.setVisibility(View.VISIBLE);
        // Returning false keeps Glide's default handling, so its error or loaded drawable is still
        // set on the target.
        return false;
    }

    @Override
    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource)
    {
        holder.removeButton.setVisibility(View.VISIBLE);
        return false;
    }
}
