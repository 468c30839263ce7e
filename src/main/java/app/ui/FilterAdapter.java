/*
 * Shows eight image filters in a RecyclerView, each row a circle-cropped icon loaded by Glide
 * above its name. Rows have no click listeners. Each bound row gets a FilterTouchListener that
 * passes its events to the adapter's single GestureDetector. A confirmed tap reports the row's
 * position to the public listener field, which callers set after construction.
 */
package app.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmetec.dice.R;

import app.image.transform.CropCircleTransformation;

public class FilterAdapter extends RecyclerView.Adapter
{
    /**
     * Runs parallel to filterIcons, so index i in both arrays is the same filter. The item count
     * comes from this array, so both arrays must keep the same length and order.
     */
    public final String[] filterNames =
            { "Normal", "Beauty", "Antique", "Amatorka", "Latte", "Romance", "Electric", "Evergreen" };

    public final int[] filterIcons =
        { R.drawable.img_normal, R.drawable.img_beauty, R.drawable.img_antique, R.drawable.img_amatorka,
            R.drawable.img_latte, R.drawable.img_romance, R.drawable.img_electric, R.drawable.img_evergreen };

    public static class FilterHolder extends RecyclerView.ViewHolder
    {
        public ImageView imageView;
        public TextView label;

        public FilterHolder(View itemView) {
            super(itemView);

            imageView = (ImageView) itemView.findViewById(R.id.imageView);
            label = (TextView) itemView.findViewById(R.id.textView);
        }
    }

    public interface FilterSelectionListener {
        void onFilterSelected(View v, int position);
    }

    public FilterSelectionListener listener;
    public Context context;
    /**
     * One detector is shared by every row's touch listener.
     */
    public final GestureDetector gestureDetector = new GestureDetector(new TapConsumeGestureListener());

    public FilterAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount()
    {
        return filterNames.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
    {
        FilterHolder filterHolder = (FilterHolder) holder;
        // Each bind sets a new touch listener, replacing the one a recycled holder carried. That
        // listener reads the holder's position when a tap happens, not at bind time.
        filterHolder.imageView.setOnTouchListener(new FilterTouchListener(this, filterHolder));
        filterHolder.label.setText(filterNames[position]);
        com.bumptech.glide.DrawableRequestBuilder request = com.bumptech.glide.Glide.with(context).load(Integer.valueOf(filterIcons[position]));
        request.bitmapTransform(new CropCircleTransformation(context));
        request.into(filterHolder.imageView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        FilterHolder holder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView attaches the row itself. The parent is still
        // passed so the row's layout params resolve.
        View sectionCube = inflater.inflate(R.layout.cell_gpu_filter, parent, false);
        ViewGroup viewGroup = (ViewGroup) sectionCube;
        holder = new FilterHolder(viewGroup);
        return holder;
    }
}
