package app.ui;

import com.solmetec.dice.R;

/**
 * Falls back to the placeholder thumbnail when a nearby user's image fails to load.
 */
public class FilterImageRequestListener implements d.b.a.h.e_2 {
    public final NearbyUserAdapter.ViewHolder holder;

    public FilterImageRequestListener(NearbyUserAdapter adapter, NearbyUserAdapter.ViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public boolean a(Object resource, Object model, d.b.a.h.b.j_2 target, boolean isFromMemoryCache, boolean isFirstResource)
    {
        // Returning false leaves normal image delivery to the loader.
        return false;
    }

    @Override
    public boolean a(Exception e, Object model, d.b.a.h.b.j_2 target, boolean isFirstResource)
    {
        holder.imageView.setImageResource(R.drawable.profile_thumb);
        return false;
    }
}
