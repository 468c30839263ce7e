/*
 * Page change listener for the main fragment's view pager. It tracks the page a drag started from
 * and the last page reported as settled. Leaving page 0 while talking posts a call-end request,
 * and settling on a new page notifies the fragment. While page 0 is selected, scroll offsets go to
 * the host activity. Selecting page 1 disables swiping, copies poked users from the first page's
 * people panel into the shared user's member ids, and refreshes the fragment.
 */
package app.ui;

import android.support.v4.view.ViewPager;

import app.backend.User2;
import app.backend.UserInfo;

import com.solmetec.dice.MainActivity;
import com.solmetec.dice.NetworkManager;

import de.greenrobot.event.EventBus;

import java.util.List;

public class PageChangeListener implements ViewPager.OnPageChangeListener {
    public final MainActivity.MainFragment fragment;
    /**
     * Page last passed to onPageChanged; it starts at 0 to match the pager's first page.
     */
    public int selectedPage;
    /**
     * Page the current drag started from; it changes only once the pager settles toward a
     * different page.
     */
    public int scrollStartPage;

    public PageChangeListener(MainActivity.MainFragment fragment) {
        this.fragment = fragment;
        selectedPage = 0;
        scrollStartPage = 0;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        int currentItem = MainActivity.MainFragment.getViewPager(this.fragment).getCurrentItem();
        // Example: a drag from page 0 to page 1 reaches SETTLING with current item 1, so a call in
        // the TALKING state is ended and scrollStartPage becomes 1.
        if (state == ViewPager.SCROLL_STATE_SETTLING && currentItem != this.scrollStartPage) {
            // Moving away from the first page while talking ends the call
            if (this.scrollStartPage == 0 && MainActivity.MainFragment.getMatchState(this.fragment) == MatchState.TALKING) {
                EventBus.getDefault().post(new NetworkManager.RequestCallEnd());
            }
            this.scrollStartPage = currentItem;
        }
        // onPageChanged fires only when the pager is idle on a page other than the last one
        // reported, so a drag that snaps back does not notify.
        if (state != ViewPager.SCROLL_STATE_IDLE || currentItem == this.selectedPage) return;

        MainActivity.MainFragment.onPageChanged(this.fragment, currentItem);
        this.selectedPage = currentItem;
    }

    @Override
    public void onPageScrolled(int i, float positionOffset, int i2) {
        // Offsets are forwarded only while selectedPage is 0, so scrolling between later pages
        // leaves the activity's scroll offset alone.
        if (this.selectedPage == 0 && MainActivity.MainFragment.getHostActivity(this.fragment) != null) {
            MainActivity.setScrollOffset((MainActivity) MainActivity.MainFragment.getHostActivity(this.fragment), positionOffset);
        }
    }

    @Override
    public void onPageSelected(int page) {
        if (page == 1) {
            MainActivity.MainFragment.getViewPager(this.fragment).setSwipeEnabled(false);
            MainActivity.RtcFragment rtcFragment = (MainActivity.RtcFragment) MainActivity.MainFragment.getPageFragment(this.fragment, 0);
            if (rtcFragment != null) {
                PeoplePanel panel = rtcFragment.getPeoplePanel();
                if (panel != null) {
                    List<UserInfo> pokedUsers = panel.pokedUsers;
                    // A non-empty poked list replaces the member ids; an empty list resets extra
                    // to 0 and empties any member ids.
                    if (pokedUsers.size() > 0) {
                        User2.instance.memberIds.clear();
                        User2.instance.memberIds.addAll(pokedUsers);
                    } else {
                        User2.instance.extra = 0;
                        if (User2.instance.memberIds.size() > 0) {
                            User2.instance.memberIds.clear();
                        }
                    }
                }
            }
            // The refresh runs even when no first-page fragment or panel was found; only the copy
            // step is skipped then.
            this.fragment.refresh();
            MainActivity.MainFragment.handlePageSelected(this.fragment, page);
            return;
        }
        // Pages other than 0 and 1 get no selection handling here.
        if (page == 0) {
            MainActivity.MainFragment.handlePageSelected(this.fragment, page);
        }
    }
}
