/*
 * Opens the photo-upload screen for a tapped gallery photo, passing the album activity's post
 * method and the photo's URL, and waits for its result.
 */
package app.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.solmetec.dice.FacebookAlbumActivity;
import com.solmetec.dice.FacebookAlbumActivity.GalleryFragment;
import com.solmetec.dice.Logger;
import com.solmetec.dice.PhotoUploadActivity;

public class GalleryItemClickListener implements OnItemClickListener {
    
    public final GalleryFragment fragment;
    
    public GalleryItemClickListener(GalleryFragment gallery) {
        fragment = gallery;
    }
    
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Logger.d("GalleryFragment", "onItemClick");
        FacebookAlbumActivity activity = (FacebookAlbumActivity)fragment.getActivity();
        // The tap is skipped when the fragment has no activity or the activity is finishing,
        // because the cast activity is needed to build the intent.
        if (activity != null && !activity.isFinishing()) {
            // A position past the end of the photo list is ignored rather than read out of range,
            // e.g. position 10 when there are 10 photos.
            if (position >= GalleryFragment.getPhotos(fragment).size()) {
                return;
            }
            String url = ((Photo)GalleryFragment.getPhotos(fragment).get(position)).url;
            Intent intent = new Intent(activity, PhotoUploadActivity.class);
            intent.putExtra("post_method", FacebookAlbumActivity.getPostMethod(activity));
            intent.putExtra("url", url);
            // Started for result with request code 107, so the activity gets the upload screen's
            // outcome in onActivityResult.
            fragment.getActivity().startActivityForResult(intent, 107);
        }
    }
}
