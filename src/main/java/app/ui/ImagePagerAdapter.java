/*
 * Pager adapter that shows one page per photo. Each page inflates a square image cell. A photo
 * whose acl is 1 shows the caption panel; any other photo loads its URL through Glide behind a
 * spinner that the listener hides. items and caption are assigned from outside, and
 * getItemPosition returns POSITION_NONE, so after notifyDataSetChanged every page is rebuilt
 * through instantiateItem.
 */
package app.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmetec.dice.R;
import com.github.rahatarmanahmed.cpv.CircularProgressView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import app.backend.PhotoSet;

import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {
    public Context context;
    /**
     * Null means no pages: getCount then returns 0, so instantiateItem is never asked for a
     * position.
     */
    public List<PhotoSet.Photo> items;
    /**
     * Text shown on every private-photo page; it is read when a page is built.
     */
    public String caption;

    public ImagePagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page's key object is its root view, the value that instantiateItem returns.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the root view returned by instantiateItem for this position.
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Forces the pager to recreate all items when
        // notifyDataSetChanged is called
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; it is attached below through container.addView.
        View view = inflater.inflate(R.layout.cell_square_image, null);

        CircularProgressView progressBar = (CircularProgressView)view.findViewById(R.id.circularProgress);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
        View layoutPrivate = view.findViewById(R.id.layoutPrivate);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // position lies in 0..getCount()-1, so items is non-null and the index is valid here.
        PhotoSet.Photo photo = items.get(position);

        // private photo: show the caption panel instead of the image
        if (photo.acl == 1) {
            TextView tv = (TextView)view.findViewById(android.support.design.R.id.message);
            tv.setText(caption);
            imageView.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
            layoutPrivate.setVisibility(View.VISIBLE);
        } else {
            progressBar.startAnimation();
            String url = photo.url;
            Glide.with(context)
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .listener(new ImageLoadProgressListener(this, progressBar))
                    .into(imageView);
        }

        container.addView(view);

        return view;
    }

    @Override
    public void finishUpdate(ViewGroup container) {
    }
}
