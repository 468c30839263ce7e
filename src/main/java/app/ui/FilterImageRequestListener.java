/*
 * Glide listener for nearby-user images that puts the default profile thumbnail in the holder's
 * image when a load fails.
 */
package app.ui;

import com.solmetec.dice.R;

public class FilterImageRequestListener implements com.bumptech.glide.request.RequestListener {
    public final NearbyUserAdapter.ViewHolder holder;

    public FilterImageRequestListener(NearbyUserAdapter adapter, NearbyUserAdapter.ViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public boolean onResourceReady(Object resource, Object model, com.bumptech.glide.request.target.Target target, boolean isFromMemoryCache, boolean isFirstResource)
    {
        // Returning false lets Glide go on and place the loaded image into the target.
        return false;
    }

    @Override
    public boolean onException(Exception e, Object model, com.bumptech.glide.request.target.Target target, boolean isFirstResource)
    {
        holder.imageView.setImageResource(R.drawable.profile_thumb);
        return false;
    }
}
