/*
 * BaseAdapter that shows each EmojiItem's image from its URL. Views are recycled through a
 * ViewHolder kept in the view's tag. Each bound row starts a Glide bitmap load with source disk
 * caching and an ImageSizeListener tied to that item.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.solmetec.dice.R;

import java.util.List;

public class StickerAdapter extends BaseAdapter {
    public Context context;
    public LayoutInflater inflater;
    public List<EmojiItem> items;

    private static class ViewHolder {
        public ImageView imageView;
    }

    public StickerAdapter(Context context, List<EmojiItem> itemArrayList) {
        this.context = context;
        this.items = itemArrayList;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the EmojiItem; click listeners index the item list themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The row is inflated with no parent and is not attached here; the AdapterView adds
            // the returned view.
            View inflated = this.inflater.inflate(R.layout.cell_sticker_image, (ViewGroup)null);
            holder = new ViewHolder();
            holder.imageView = (ImageView) inflated.findViewById(R.id.imageView);
            // Keeping the holder in the tag lets a recycled view skip findViewById.
            inflated.setTag(holder);
            convertView = inflated;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        EmojiItem item = this.items.get(position);
        String url = item.url;
        // With a null URL no load starts, and the image view is left as it is.
        if (url != null) {
            com.bumptech.glide.BitmapTypeRequest drawableRequestBuilder = com.bumptech.glide.Glide.with(this.context).load(url).asBitmap();
            // SOURCE keeps the downloaded original on disk rather than resized results.
            drawableRequestBuilder.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE);
            drawableRequestBuilder.listener(new ImageSizeListener(this, item));
            drawableRequestBuilder.into(holder.imageView);
        }

        return convertView;
    }
}
