/*
 * Binds ChatGroup entries to chat list rows: the peer's name, the group's text, an unread-count
 * badge and a circle-cropped profile photo loaded with Glide. The cell_message_list layout is
 * inflated only when no row view is recycled, and the child views are kept in a holder stored as
 * the view's tag. The holder's tag is read back on reuse, so every convertView must come from this
 * adapter.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.backend.ChatGroup;
import app.image.transform.CropCircleTransformation;

import com.solmetec.dice.R;

import java.util.List;

public class MessageAdapter2 extends BaseAdapter {

    private static class MessageViewHolder {
        public TextView nameView;
        public TextView messageView;
        public ImageView avatarView;
        public TextView badgeView;
    }

    public List<ChatGroup> items;
    public Context context;

    public LayoutInflater inflater;

    public MessageAdapter2(Context context, List<ChatGroup> items) {
        this.context = context;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position, not the ChatGroup.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        ChatGroup chat = items.get(i);

        MessageViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.cell_message_list, null);
            holder = new MessageViewHolder();
            holder.nameView = (TextView)convertView.findViewById(R.id.name);
            holder.messageView = (TextView)convertView.findViewById(R.id.message);
            holder.avatarView = (ImageView)convertView.findViewById(R.id.imageView);
            holder.badgeView = (TextView)convertView.findViewById(R.id.badge);

            convertView.setTag(holder);
        }
        else {
            holder = (MessageViewHolder)convertView.getTag();
        }


        holder.nameView.setText(chat.peer.name);
        holder.messageView.setText(chat.text);

        // A count of 3 shows "3"; zero or a negative count hides the badge. INVISIBLE rather than
        // GONE keeps the badge's space in the layout.
        final int msgCount = chat.msgCount;
        if (msgCount > 0) {
            holder.badgeView.setText(String.valueOf(msgCount));
            holder.badgeView.setVisibility(View.VISIBLE);
        }
        else {
            holder.badgeView.setVisibility(View.INVISIBLE);
        }


        // A load is started on every bind; Glide replaces any earlier request on the same
        // ImageView, so a recycled row shows this peer's photo. profile_thumb shows until the
        // image arrives, and CropCircleTransformation is applied to the loaded bitmap.
        com.bumptech.glide.DrawableTypeRequest request = com.bumptech.glide.Glide.with(context).load(chat.peer.profilePhoto);
        request.placeholder(R.drawable.profile_thumb);
        request.bitmapTransform(new CropCircleTransformation(context));
        request.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE);
        request.into(holder.avatarView);

        return convertView;
    }
}
