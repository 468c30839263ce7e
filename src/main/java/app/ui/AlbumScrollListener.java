/*
 * Keeps the list's latest scroll position. When scrolling stops with the last item visible, it
 * asks the album fragment to load its next page, if one exists.
 */
package app.ui;

import android.widget.AbsListView;

import com.solmetec.dice.FacebookAlbumActivity;

public class AlbumScrollListener implements AbsListView.OnScrollListener {
    public final FacebookAlbumActivity.AlbumFragment fragment;
    public int visibleItemCount;
    public int totalItemCount;
    public int firstVisibleItem;

    public AlbumScrollListener(FacebookAlbumActivity.AlbumFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only records the values, so a load starts only when scrolling comes to rest.
        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
        this.totalItemCount = totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // Load the next page once scrolling stops at the end of the list
        if (scrollState == SCROLL_STATE_IDLE && firstVisibleItem + visibleItemCount == totalItemCount) {
            // Example: first 15, visible 5, total 20 gives 20 == 20, so the end is reached; a null
            // next page means there is nothing more to load.
            if (FacebookAlbumActivity.AlbumFragment.getNextPage(fragment) != null) {
                FacebookAlbumActivity.AlbumFragment.loadNextPage(fragment);
            }
        }
    }
}
