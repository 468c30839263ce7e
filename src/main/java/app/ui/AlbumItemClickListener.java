/*
 * When an album row is tapped, replaces the container with a gallery fragment for that album. It
 * slides in from the right and is added to the back stack, so Back returns to the album list.
 */
package app.ui;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;

import com.solmetec.dice.FacebookAlbumActivity;
import com.solmetec.dice.Logger;
import com.solmetec.dice.R;

public class AlbumItemClickListener implements AdapterView.OnItemClickListener {
	public final FacebookAlbumActivity.AlbumFragment albumFragment;
	
	public AlbumItemClickListener(FacebookAlbumActivity.AlbumFragment albumFragment){
		this.albumFragment = albumFragment;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Logger.d("AlbumFragment", "onItemClick");
		FacebookAlbumActivity activity = (FacebookAlbumActivity)albumFragment.getActivity();
		// The fragment may be detached, or its activity closing, when the click arrives; the tap
		// is dropped then rather than committing a transaction on a dead activity.
		if(activity == null || activity.isFinishing())return;
		FragmentManager fm = activity.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
		// Position indexes the fragment's album list, which AlbumPageCallback fills; that item's
		// name field becomes the gallery's albumId.
		String albumId = ((MessageItem) FacebookAlbumActivity.AlbumFragment.getAlbums(albumFragment).get(position)).name;
    	String tag = "GalleryFragment";
        FacebookAlbumActivity.GalleryFragment galleryFragment = new FacebookAlbumActivity.GalleryFragment();
        galleryFragment.albumId = albumId;
        ft.replace(android.support.design.R.id.container, galleryFragment, tag);
        ft.addToBackStack(tag);
		ft.commit();
	}

}
