/*
 * RecyclerView adapter that shows user photos as circles. setUsers replaces the whole list and
 * redraws. Each bind attaches a touch listener to the photo and loads the profile picture through
 * Glide with a placeholder, a circle crop and source disk caching. ImageLoadListener4 is told how
 * each load turns out.
 */
package app.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.backend.UserInfo;
import com.solmetec.dice.R;
import app.image.transform.CropCircleTransformation;

import java.util.ArrayList;
import java.util.List;

public class PokeUserAdapter extends RecyclerView.Adapter {

    public boolean dragging = false;
    public List<UserInfo> users = new ArrayList<UserInfo>();
    public Context context;
    public PokeUserCallback callback;
    public final GestureDetector gestureDetector = new GestureDetector(new TapConsumeGestureListener());

    public interface PokeUserCallback {
        void onClick(int position);
    }

    public PokeUserAdapter(Context context) {
        this.context = context;
    }

    public void setUsers(List<UserInfo> users) {
        // A null list is ignored and the current users stay shown. An empty list clears them.
        if (users != null) {
            this.users.clear();
            // Copies into the adapter's own list, so later changes to the caller's list do not
            // change what is shown without a notify.
            this.users.addAll(users);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final PokeViewHolder viewHolder = (PokeViewHolder)holder;

        UserInfo user = users.get(position);
        // Sets a new touch listener on every bind, because a recycled holder may show a different
        // user.
        viewHolder.photo.setOnTouchListener(new ItemTouchListener(this, viewHolder));

        com.bumptech.glide.DrawableTypeRequest load = com.bumptech.glide.Glide.with(context).load(user.profilePhoto);
        load.placeholder(R.drawable.profile_thumb_white);
        load.bitmapTransform(new CropCircleTransformation(context));
        // SOURCE caches only the original download, so the circle crop is redone from the cached
        // source on each load.
        load.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE);
        load.listener(new ImageLoadListener4(this, viewHolder));
        load.into(viewHolder.photo);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so the RecyclerView adds the view itself.
        ViewGroup v = (ViewGroup)LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_poke_user, parent, false);
        PokeViewHolder vh = new PokeViewHolder(v);
        return vh;
    }

    public static class PokeViewHolder extends RecyclerView.ViewHolder {
        public ImageView photo;
        public ImageView removeButton;

        public PokeViewHolder(View view) {
            super(view);
            photo = (ImageView)view.findViewById(R.id.imageView);
            removeButton = (ImageView)view.findViewById(R.id.imageViewRemove);
        }
    }
}
