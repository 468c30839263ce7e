/*
 * Backs a GIF search list. Each cell shows a gray, center-cropped image with a spinning progress
 * view while Glide loads the item's URL as an animated GIF. Cells are recycled through a
 * GifViewHolder stored in the view's tag. Each load gets an ImageLoadVisibilityListener that holds
 * the holder and the item.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.solmetec.dice.R;
import com.github.rahatarmanahmed.cpv.CircularProgressView;

import java.util.List;

public class GifSearchAdapter extends BaseAdapter
{
    public Context context;
    public LayoutInflater inflater;
    public List<GifItem> items;

    public GifSearchAdapter(Context context, List<GifItem> items)
    {
        this.context = context;
        // The list is kept by reference, so the count follows changes to it. After such changes,
        // notifyDataSetChanged is needed to redraw.
        this.items = items;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed, not the GifItem, so code that needs the item must
        // index items.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GifViewHolder holder;

        if (convertView == null) {
            // Inflated with no parent, so no layout params from the list are applied to the cell's
            // root.
            convertView = inflater.inflate(R.layout.cell_gif_search, null);

            holder = new GifViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
            holder.progressView = (CircularProgressView) convertView.findViewById(R.id.progress_view);

            convertView.setTag(holder);
        }
        else {
            holder = (GifViewHolder) convertView.getTag();
        }

        GifItem item = items.get(position);
        String url = item.url;

        holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        holder.imageView.setBackgroundResource(R.color.gray);

        if (url != null) {
            // The spinner starts only when it is invisible, so a recycled cell still loading keeps
            // its current animation.
            if (holder.progressView.getVisibility() == View.INVISIBLE) {
                holder.progressView.setVisibility(View.VISIBLE);
                holder.progressView.startAnimation();
            }

            com.bumptech.glide.GenericRequestBuilder request = com.bumptech.glide.Glide.with(context).load(url).asGif();

            // SOURCE keeps the downloaded original on disk, so showing the same URL again reuses
            // it.
            request.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE);

            request.listener(new ImageLoadVisibilityListener(this, holder, item));

            request.into(holder.imageView);
        }

        return convertView;
    }

    static class GifViewHolder {
        public CircularProgressView progressView;
        public ImageView imageView;
    }
}
