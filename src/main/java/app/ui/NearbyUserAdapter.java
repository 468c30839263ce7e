/*
 * Supplies a list view of nearby users, each cell showing the user's profile photo cropped to a
 * circle over a randomly chosen background placeholder. Cells are reused through a ViewHolder kept
 * in the view tag. Each bind starts a new Glide bitmap request into the holder's image view.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import app.backend.UserInfo;
import app.image.transform.CropCircleTransformation;
import util.DateUtils;
import com.solmetec.dice.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class NearbyUserAdapter extends BaseAdapter
{
    public Context context;
    public List<UserInfo> items;
    public LayoutInflater inflater;

    public NearbyUserAdapter(Context context, List<UserInfo> items)
    {
        this.context = context;
        this.items = items;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public Object getItem(int position)
    {
        return position;
    }

    static class ViewHolder
    {
        public ImageView imageView;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup)
    {
        ViewHolder holder;
        UserInfo item = items.get(i);
        // A new cell is inflated and its holder stored as the tag; a recycled cell reuses its tag,
        // which must be this ViewHolder.
        if (view == null)
        {
            view = inflater.inflate(R.layout.cell_nearby_user, null);
            holder = new ViewHolder();
            holder.imageView = (ImageView) view.findViewById(R.id.imageView);
            view.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) view.getTag();
        }

        // The background is picked anew on each bind, so a cell can change colour when scrolled
        // back; any value outside 0 to 4 keeps bg_nearby_user_2.
        int rand = DateUtils.randomInt(0, 4);
        int bgRes = R.drawable.bg_nearby_user_2;
        switch (rand)
        {
            case 0:
                bgRes = R.drawable.bg_nearby_user_1;
                break;
            case 1:
                bgRes = R.drawable.bg_nearby_user_2;
                break;
            case 2:
                bgRes = R.drawable.bg_nearby_user_3;
                break;
            case 3:
                bgRes = R.drawable.bg_nearby_user_4;
                break;
            case 4:
                bgRes = R.drawable.bg_nearby_user_5;
                break;
        }

        // Glide ties the request to the image view, so binding a recycled cell replaces its
        // earlier request. The source image is cached on disk, and the chosen background shows
        // until the bitmap is ready.
        BitmapTypeRequest transition = Glide.with(context)
                .load(item.profilePhoto)
                .asBitmap();
        transition.centerCrop();
        transition.diskCacheStrategy(DiskCacheStrategy.SOURCE);
        transition.transform(new CropCircleTransformation(context));
        transition.placeholder(bgRes);
        transition.listener(new FilterImageRequestListener(this, holder));
        transition.into(holder.imageView);

        return view;
    }
}
