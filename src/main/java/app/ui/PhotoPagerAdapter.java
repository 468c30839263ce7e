/*
 * A ViewPager adapter with one page per photo. Each page is inflated from cell_profile_image,
 * shows a spinner, and has Glide load the photo URL as a bitmap into a CircularProgressTarget,
 * which hides the spinner. The page view itself serves as the key object, which links
 * instantiateItem, isViewFromObject and destroyItem.
 */
package app.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.backend.PhotoSet;
import com.solmetec.dice.R;
import com.github.rahatarmanahmed.cpv.CircularProgressView;

import java.util.List;

public class PhotoPagerAdapter extends PagerAdapter {

	public Context context;
	public List<PhotoSet.Photo> photos;

	public PhotoPagerAdapter(Context context, List<PhotoSet.Photo> photos) {
		this.context = context;
		this.photos = photos;
	}

	@Override
	public int getCount() {
		return photos.size();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The object is the page view that instantiateItem returned, so it is removed directly.
		container.removeView((View) object);

	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		CircularProgressView progressView;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View itemView = inflater.inflate(R.layout.cell_profile_image, null);

		progressView = (CircularProgressView) itemView
				.findViewById(R.id.circularProgress); 

		ImageView imgflag = (ImageView) itemView.findViewById(R.id.imageView);
		// The spinner is reset and shown before the load starts, since the target hides it once
		// the bitmap is set.
		progressView.resetAnimation();
		progressView.setVisibility(View.VISIBLE);


		com.bumptech.glide.GenericRequestBuilder osw = com.bumptech.glide.Glide.with(context)
		.load(photos.get(position).url).asBitmap();
		// SOURCE caches the downloaded original on disk for later loads of the same URL.
		osw.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE);
		
		osw.into(new CircularProgressTarget(this, imgflag, progressView));

		container.addView(itemView);

		return itemView;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;

	}

	@Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager rebuild every page after notifyDataSetChanged.
        return POSITION_NONE;
    }
}
