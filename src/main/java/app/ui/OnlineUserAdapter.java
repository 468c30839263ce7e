/*
 * Shows online users in a grid or list cell each, limited to the first three unless showAll is
 * set. A user with a photo gets a circle-cropped image loaded with Glide. A user without one gets
 * an overlay with the user's name instead.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.backend.UserInfo;
import app.image.transform.CropCircleTransformation;
import com.solmetec.dice.R;

import java.util.List;

public class OnlineUserAdapter extends BaseAdapter {
    public LayoutInflater inflater;
    public Context context;
    public List<UserInfo> items;
    /**
     * showAll is a plain field; after changing it, call notifyDataSetChanged so getCount is read
     * again.
     */
    public boolean showAll;

    public OnlineUserAdapter(Context context, List<UserInfo> items) {
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Example: with 5 users and showAll false the count is min(3, 5) = 3; with 2 users it is
        // 2.
        return showAll ? items.size() : Math.min(3, items.size());
    }

    @Override
    public Object getItem(int i) {
        // Returns the position, not the UserInfo; read items directly for the user.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final UserInfo user = items.get(i);

        final ViewHolder viewHolder;
        if (view == null) {
            view = inflater.inflate(R.layout.cell_online_user, null);
            viewHolder = new ViewHolder();
            viewHolder.overlay = view.findViewById(R.id.overlay);
            viewHolder.photo = (ImageView) view.findViewById(R.id.imageView);
            viewHolder.name = (TextView) view.findViewById(R.id.textView);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Both branches set overlay and name visibility, because recycled cells may hold the other
        // state.
        if (!user.hasPhoto) {
            viewHolder.overlay.setVisibility(View.VISIBLE);
            viewHolder.name.setText(user.name);
            viewHolder.name.setVisibility(View.VISIBLE);
        } else {
            viewHolder.overlay.setVisibility(View.INVISIBLE);
            viewHolder.name.setVisibility(View.INVISIBLE);

            // The photo is loaded as a bitmap, center-cropped and then cut to a circle.
            // bg_online_user shows while loading, and the listener receives this adapter and the
            // holder.
            com.bumptech.glide.BitmapTypeRequest req = com.bumptech.glide.Glide.with(context).load(user.profilePhoto).asBitmap();
            req.centerCrop();
            req.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE);
            req.transform(new CropCircleTransformation(context));
            req.placeholder(R.drawable.bg_online_user);
            req.listener(new ProfileImageLoadListener(this, viewHolder));
            req.into(viewHolder.photo);
        }

        return view;
    }

    static class ViewHolder {
        public View overlay;
        public ImageView photo;
        public TextView name;
    }
}
