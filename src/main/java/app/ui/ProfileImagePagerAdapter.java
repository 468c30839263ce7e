/*
 * Pager adapter that builds one page per profile photo. Each page is inflated fresh, filled from
 * the photo at its position and added to the container. A private photo shows a message panel,
 * plus a button when the listener's account is grouped with no acl. Any other photo loads by URL
 * through Glide, with a spinner. Pages are removed on destroy and rebuilt on every data change.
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

import app.backend.PhotoSet;
import app.backend.User;

import java.util.List;

public class ProfileImagePagerAdapter extends PagerAdapter {
    public interface ProfileImageListener {
        void onClick(View v);
    }

    public Context context;
    public List<PhotoSet.Photo> items;
    /**
     * Text for private pages; a null value leaves the message view empty.
     */
    public String hiddenMessage;
    /**
     * Optional; when set it must be an AclClickListener, because instantiateItem casts it to read
     * the account.
     */
    public ProfileImageListener imageListener;

    public ProfileImagePagerAdapter(Context context, List<PhotoSet.Photo> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; the page is attached by container.addView further down.
        View v = inflater.inflate(R.layout.cell_profile_image, null);

        PhotoSet.Photo item = items.get(position);

        CircularProgressView progressView = (CircularProgressView) v.findViewById(R.id.circularProgress);
        View layoutPrivate = v.findViewById(R.id.layoutPrivate);
        // An acl of 1 shows the private panel and skips loading the image; any other value loads
        // the image instead.
        if (item.acl == 1) {
            layoutPrivate.setVisibility(View.VISIBLE);

            TextView titleView = (TextView) v.findViewById(android.support.design.R.id.message);
            titleView.setText(hiddenMessage);

            TextView btn = (TextView) v.findViewById(R.id.btn);
            boolean isMyPhotos = false;
            if (imageListener != null) {
                AclClickListener l = (AclClickListener) imageListener;
                User currentUser = l.account;
                // The button shows only when the account is grouped and has no acl of its own;
                // with no listener set it stays hidden.
                if (currentUser.grouped && currentUser.acl == null) {
                    isMyPhotos = true;
                }
            }
            if (isMyPhotos) {
                btn.setVisibility(View.VISIBLE);
                btn.setEnabled(true);
                btn.setOnClickListener(new DisabledOnClickListener(this));
            } else {
                btn.setOnClickListener(null);
                btn.setVisibility(View.INVISIBLE);
            }
        } else {
            layoutPrivate.setVisibility(View.INVISIBLE);
            ImageView iv = (ImageView) v.findViewById(R.id.imageView);
            // The spinner is reset and shown before the request so it appears while the image
            // loads.
            progressView.resetAnimation();
            progressView.setVisibility(View.VISIBLE);

            com.bumptech.glide.GenericRequestBuilder request = com.bumptech.glide.Glide.with(context).load(item.url).asBitmap();
            // SOURCE keeps the downloaded original on disk; the target receives the image view and
            // the spinner.
            request.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE);
            request.into(new ImageLoadTarget(this, iv, progressView));
        }

        container.addView(v);
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // A page is identified by its view, which is the object instantiateItem returns.
        return view == o;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged rebuild every page, so changes to items or
        // hiddenMessage take effect.
        return POSITION_NONE;
    }
}
