/*
 * Recycler adapter that shows circular user avatars for search results. setItems replaces the
 * backing list and redraws it. Each bound avatar gets a ThumbTouchListener, which reads this
 * adapter's enabled flag, gesture detector and listener, so taps count only while enabled is true.
 * Avatars load with a placeholder thumb, a circle crop and source disk caching.
 */
package app.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solmetec.dice.R;

import app.backend.UserInfo;

import app.image.transform.CropCircleTransformation;

import java.util.ArrayList;
import java.util.List;

public class SearchUserAdapter extends RecyclerView.Adapter {
    public Context context;

    /**
     * Starts false, so avatar touches are swallowed until a caller turns the adapter on.
     */
    public boolean enabled = false;

    public List<UserInfo> items = new ArrayList<>();

    /**
     * ThumbTouchListener casts the listener field to SearchFragmentCallback, so that is the only
     * implementation that can be assigned without a cast failure on tap.
     */
    public interface SelectionListener {
    }

    public SearchUserAdapter(final Context context) {
        this.context = context;
    }

    public SelectionListener listener;

    /**
     * Shared by all rows; ThumbTouchListener treats a true return from this detector as a
     * selection.
     */
    public final GestureDetector gestureDetector = new GestureDetector(new TapConsumeGestureListener());

    public void setItems(final List<UserInfo> items) {
        // A null list is ignored and keeps the current items, while an empty list clears them.
        if (items == null)
            return;

        // Elements are copied into the adapter's own list, so later changes to the caller's list
        // object do not reach the adapter.
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        final UserViewHolder vh = (UserViewHolder)holder;

        final UserInfo item = items.get(pos);

        // A fresh listener is set on each bind, replacing the one left from the view's previous
        // position.
        vh.avatarView.setOnTouchListener(new ThumbTouchListener(this, vh));

        final com.bumptech.glide.DrawableTypeRequest request = com.bumptech.glide.Glide.with(context).load(item.profilePhoto);
        request.placeholder(R.drawable.profile_thumb);
        request.bitmapTransform(new CropCircleTransformation(this.context));
        request.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE);
        request.into(vh.avatarView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ViewGroup itemView = (ViewGroup)LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_search_user, parent, false);

        return new UserViewHolder(itemView);
    }

    public static class UserViewHolder extends RecyclerView.ViewHolder {
        public ImageView avatarView;

        public UserViewHolder(View v) {
            super(v);

            // The inflated cell layout must contain R.id.imageView, which holds the avatar.
            this.avatarView = (ImageView) v.findViewById(R.id.imageView);
        }
    }
}
