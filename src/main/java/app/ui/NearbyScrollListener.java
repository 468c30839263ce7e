/*
 * Loads the next page of the nearby list when scrolling stops at its end.
 */
package app.ui;

import android.widget.AbsListView;

import com.solmetec.dice.NearbyFragment;

public class NearbyScrollListener implements AbsListView.OnScrollListener {

    public final NearbyFragment fragment;
    public int firstVisible;
    public int visibleCount;
    public int totalCount;

    public NearbyScrollListener(NearbyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalCount) {
        this.firstVisible = firstVisible;
        this.visibleCount = visibleCount;
        this.totalCount = totalCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Load more once scrolling stops at the end of the list
        if (scrollState == 0 && this.firstVisible + this.visibleCount == this.totalCount) {
            // Locking the fragment makes the loading check and trigger one step for other code
            // that also locks it. With first 10, visible 5 and total 15, the last row is shown and
            // a fetch starts.
            synchronized (fragment) {
                if (!NearbyFragment.isLoading(this.fragment)) {
                    NearbyFragment.triggerFetch(this.fragment);
                }
            }
        }
    }
}
