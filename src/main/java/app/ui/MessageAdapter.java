/*
 * Binds a list of MatchEntry items to recycled message cells. Each cell shows one of three bodies,
 * chosen in order: a GIF, then a still emoji image, then plain text. Each cell also loads a
 * profile image and is tagged with the entry's rank. RtcRemoveRunnable reads that rank tag to find
 * the cell of a message it is about to fade out and remove.
 */
package app.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmetec.dice.R;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import util.DateUtils;

import java.util.List;

public class MessageAdapter extends BaseAdapter {
    public LayoutInflater inflater;
    /**
     * The list is held by reference, so entries added or removed by the owner show up after
     * notifyDataSetChanged.
     */
    public List<MatchEntry> messages;
    public Context context;

    public MessageAdapter(Context context, List<MatchEntry> messages) {
        this.context = context;
        this.messages = messages;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the MatchEntry; callers needing the entry must read
        // messages directly.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @TargetApi(21)
    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        final MatchEntry message = messages.get(i);
        final GifItem gif = message.content;
        final EmojiItem emoji = message.details;
        final String text = message.label;

        // Standard view-holder pattern: a new cell is inflated and its child views are looked up
        // once, then reused through the view's tag.
        final ViewHolder viewHolder;
        if (view == null) {
            view = inflater.inflate(R.layout.cell_rtc_message, null);
            viewHolder = new ViewHolder();
            viewHolder.root = view.findViewById(R.id.root);
            viewHolder.profileImage = (ImageView) view.findViewById(R.id.imageViewProfile);
            viewHolder.image = (ImageView) view.findViewById(R.id.imageView);
            viewHolder.gif = (ImageView) view.findViewById(R.id.imageViewGif);
            viewHolder.text = (TextView) view.findViewById(R.id.textView);
            viewHolder.progress = (CircularProgressView) view.findViewById(R.id.progress_view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // The rank is stored under its own key so it sits beside the ViewHolder tag, and it is
        // rewritten on every bind because recycled cells move to new entries.
        view.setTag(R.id.TAG_RTC_MESSAGE_CELL, message.rank);
        // setClipToOutline is an API 21 method, so it only runs when DateUtils.isLollipop() is
        // true.
        if (DateUtils.isLollipop()) {
            viewHolder.root.setClipToOutline(true);
        }
        // The profile image always loads from message.title, whatever the body type, with the
        // transformed result kept in Glide's disk cache.
        com.bumptech.glide.DrawableTypeRequest req = com.bumptech.glide.Glide.with(context).load(message.title);
        req.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESULT);
        req.into(viewHolder.profileImage);

        if (gif != null) {
            // The width follows the GIF's aspect ratio at a fixed height in pixels. Example: a
            // 200x100 GIF with a 120 px height gets a width of 2.0 * 120 = 240 px.
            float scale = (float) gif.width / gif.height;
            float dp = context.getResources().getDimension(R.dimen.rtc_message_image_height);
            viewHolder.gif.getLayoutParams().width = (int) (scale * dp);
            viewHolder.gif.requestLayout();

            // Each branch sets all three bodies and the spinner, because a recycled cell may still
            // show the previous entry's body. The spinner stays visible here until the request
            // listener handles the load.
            viewHolder.text.setVisibility(View.GONE);
            viewHolder.image.setVisibility(View.GONE);
            viewHolder.gif.setVisibility(View.VISIBLE);
            viewHolder.progress.setVisibility(View.VISIBLE);

            // The GIF is requested as an animated GIF at immediate priority, and its source data
            // is kept on disk.
            com.bumptech.glide.GifTypeRequest r = com.bumptech.glide.Glide.with(context).load(gif.url).asGif();
            r.fitCenter();
            r.priority(com.bumptech.glide.Priority.IMMEDIATE);
            r.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE);
            r.listener(new ImageRequestListener(this, viewHolder));
            r.into(viewHolder.gif);
        } else if (emoji != null) {
            // Uses the same aspect-ratio sizing as the GIF branch, applied to the still image
            // view.
            float scale = (float) emoji.width / emoji.height;
            float dp = context.getResources().getDimension(R.dimen.rtc_message_image_height);
            viewHolder.image.getLayoutParams().width = (int) (scale * dp);
            viewHolder.image.requestLayout();

            viewHolder.text.setVisibility(View.GONE);
            viewHolder.gif.setVisibility(View.GONE);
            viewHolder.image.setVisibility(View.VISIBLE);
            viewHolder.progress.setVisibility(View.VISIBLE);

            com.bumptech.glide.DrawableTypeRequest r2 = com.bumptech.glide.Glide.with(context).load(emoji.url);
            r2.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE);
            r2.listener(new ImageLoadListener6(this, viewHolder));
            r2.into(viewHolder.image);
        } else if (text != null) {
            viewHolder.image.setVisibility(View.GONE);
            viewHolder.gif.setVisibility(View.GONE);
            viewHolder.text.setVisibility(View.VISIBLE);
            viewHolder.progress.setVisibility(View.INVISIBLE);
            viewHolder.text.setText(text);
        }

        return view;
    }

    /**
     * Caches the child views of one cell so getView skips findViewById on reuse.
     */
    static class ViewHolder {
        public View root;
        public ImageView image;
        public ImageView gif;
        public ImageView profileImage;
        public TextView text;
        public CircularProgressView progress;
    }
}
