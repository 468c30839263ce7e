/*
 * A Runnable that reaches the nearby fragment through its owner's owner, turns the refresh
 * indicator on, and then triggers a fetch.
 */
package app.ui;

import com.solmetec.dice.NearbyFragment;

public class NearbyRefreshRunnable implements Runnable {
    
    public final NearbyTaskCallback owner;
    
    public NearbyRefreshRunnable(NearbyTaskCallback owner) {
        this.owner = owner;
    }
    
    @Override
    public void run() {
        NearbyFragment.getRefreshLayout(owner.owner.fragment).setRefreshing(true);
        NearbyFragment.triggerFetch(owner.owner.fragment);
    }
}
