/*
 * Advances a three-page ViewPager by one page with a smooth scroll, wrapping from the last page
 * (index 2) back to the first.
 */
package app.ui;

import android.support.v4.view.ViewPager;

import com.solmetec.dice.PremiumStoreActivity;

public class PagerAdvanceTask implements Runnable {
    public final ViewPager pager;

    public PagerAdvanceTask(PremiumStoreActivity activity, ViewPager pager) {
        this.pager = pager;
    }

    @Override
    public void run() {
        int pos = pager.getCurrentItem();
        // Example: 0 goes to 1, 1 goes to 2, and 2 wraps to 0. A current index above 2 would still
        // just be incremented.
        if (pos == 2) {
            pager.setCurrentItem(0, true);
        } else {
            pager.setCurrentItem(pos + 1, true);
        }
    }
}
