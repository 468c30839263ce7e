/*
 * Starts a nearby list fetch on a pull-to-refresh gesture, skipping it while the fragment reports
 * a load already running.
 */
package app.ui;

import android.support.v4.widget.SwipeRefreshLayout;

import com.solmetec.dice.NearbyFragment;

public class NearbyRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final NearbyFragment fragment;

    public NearbyRefreshListener(NearbyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        if (!NearbyFragment.isLoading(this.fragment)) {
            NearbyFragment.triggerFetch(this.fragment);
        }
    }
}
