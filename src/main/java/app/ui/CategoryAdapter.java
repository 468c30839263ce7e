/*
 * Binds a list of NamedList categories to rows of an AdapterView. Each row shows the category
 * label and, loaded with Glide as a GIF, the url of the category's first entry. Row views are
 * recycled through a holder kept in the view's tag, so child lookups by id happen only when a row
 * is first inflated. A circular progress view spins while the GIF loads, and ImageLoadListener2
 * receives the load result together with this adapter and the row's holder.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmetec.dice.R;
import com.github.rahatarmanahmed.cpv.CircularProgressView;

import java.util.List;

public class CategoryAdapter extends BaseAdapter {

    /**
     * Keeps the three child views of one row so a recycled row skips findViewById; stored as the
     * row view's tag.
     */
    static class CategoryViewHolder {
        public TextView titleView;
        public ImageView imageView;
        public CircularProgressView progressView;
    }

    public List<NamedList> items;
    public Context context;

    public LayoutInflater inflater;

    public CategoryAdapter(Context context, List<NamedList> items) {
        this.context = context;
        this.items = items;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the NamedList, so callers that need the category must
        // index items directly.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        final NamedList category = items.get(i);

        CategoryViewHolder holder = null;

        // Only a null convertView is inflated; otherwise the holder set at first inflation is read
        // back, so every view passed in here must have been created by this method.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.cell_gif_category, null);
            holder = new CategoryViewHolder();
            holder.titleView = (TextView)convertView.findViewById(R.id.textView);
            holder.imageView = (ImageView)convertView.findViewById(R.id.imageView);
            holder.progressView = (CircularProgressView)convertView.findViewById(R.id.progress_view);
            convertView.setTag(holder);
        }
        else {
            holder = (CategoryViewHolder)convertView.getTag();
        }

        holder.titleView.setText(category.label);


        // A category with no entries leaves url null and takes the clearing branch below.
        String url = null;
        if (category.entries.size() > 0) {
            url = category.entries.get(0).url;
        }

        if (url != null) {

            // Restarts the spinner only when it is hidden, so rebinding a row whose load is still
            // running does not restart its animation.
            if (holder.progressView.getVisibility() == View.INVISIBLE) {
                holder.progressView.setVisibility(View.VISIBLE);
                holder.progressView.startAnimation();
            }

            com.bumptech.glide.GenericRequestBuilder r = com.bumptech.glide.Glide.with(context)
                    .load(url)
                    .asGif();

            // SOURCE caches the downloaded original data rather than decoded results.
            r.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE);
            r.listener(new ImageLoadListener2(this, holder));
            r.into(holder.imageView);
        }
        else {
            // Clearing cancels any pending Glide load on this recycled view, so a GIF requested
            // for an earlier category cannot land in this row.
            com.bumptech.glide.Glide.clear(holder.imageView);
            holder.imageView.setImageDrawable(null);
            holder.progressView.stopAnimation();
            holder.progressView.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }
}
