package app.ui;

import android.view.View;

import d.b.a.d.d.b.b_2;
import d.b.a.h.RequestListener;
import d.b.a.h.b.Target;

/**
 * Shows the remove button once the photo request ends, whether it loaded or failed.
 */
public class ImageLoadListener4 implements RequestListener<String, b_2>
{
    public final PokeUserAdapter.PokeViewHolder holder;

    public ImageLoadListener4(PokeUserAdapter adapter, PokeUserAdapter.PokeViewHolder holder)
    {
        this.holder = holder;
    }

    @Override
    public boolean a(Exception e, String model, Target<b_2> target, boolean isFirstResource)
    {
        holder.removeButton.setVisibility(View.VISIBLE);
        // Returning false in both methods lets the library apply its normal handling of the load
        // result.
        return false;
    }

    @Override
    public boolean a(b_2 resource, String model, Target<b_2> target, boolean isFromMemoryCache, boolean isFirstResource)
    {
        holder.removeButton.setVisibility(View.VISIBLE);
        return false;
    }
}
