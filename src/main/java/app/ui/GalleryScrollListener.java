/*
 * Loads the gallery's next page when the user stops scrolling with the last item in view and
 * another page exists.
 */
package app.ui;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import com.solmetec.dice.FacebookAlbumActivity.GalleryFragment;

public class GalleryScrollListener implements OnScrollListener {
    
    public final GalleryFragment fragment;
    
    /**
     * These fields hold the window from the latest onScroll call and are read when scrolling
     * stops.
     */
    public int firstVisibleItem;
    
    public int visibleItemCount;
    
    public int totalItemCount;
    
    public GalleryScrollListener(GalleryFragment gallery) {
        fragment = gallery;
    }
    
    @Override
    public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalCount) {
        firstVisibleItem = firstVisible;
        visibleItemCount = visibleCount;
        totalItemCount = totalCount;
    }
    
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Scroll state 0 is idle. For example, first 20 plus 10 visible equals 30 in total, so the
        // end is in view and the next page loads if getNextPage is non-null.
        if (scrollState == 0 && firstVisibleItem + visibleItemCount == totalItemCount && GalleryFragment.getNextPage(fragment) != null) {
            GalleryFragment.loadNextPage(fragment);
        }
    }
}
