/*
 * Turns on the fragment's refresh spinner, then triggers a fetch of nearby data.
 */
package app.ui;

import com.solmetec.dice.NearbyFragment;

public class NearbyRefreshRunnable2 implements Runnable {
    public final NearbyFragment fragment;

    public NearbyRefreshRunnable2(NearbyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        NearbyFragment.getRefreshLayout(this.fragment).setRefreshing(true);
        NearbyFragment.triggerFetch(this.fragment);
    }
}
