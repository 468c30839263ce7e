/*
 * Pages the message list: onScroll records the latest visible window, and when scrolling stops
 * with the last item in view, the fragment's loader is shown, the list jumps to its last item and
 * the next page is requested with the session's cursor.
 */
package app.ui;

import android.view.View;
import android.widget.AbsListView;

import app.backend.User2;

import com.solmetec.dice.Logger;
import com.solmetec.dice.MessageListFragment;

public class MessageListScrollListener implements AbsListView.OnScrollListener {

    public final MessageListFragment fragment;
    /**
     * These are the values from the latest onScroll. All three start at zero, so before any
     * onScroll the bottom test sees 0 + 0 == 0 as true.
     */
    public int firstVisible;
    public int visibleCount;
    public int totalCount;

    public MessageListScrollListener(MessageListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisible = firstVisibleItem;
        this.visibleCount = visibleItemCount;
        this.totalCount = totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Example: first 10 with 5 visible of 15 gives 10 + 5 == 15, meaning the last row is on
        // screen.
        if (scrollState == SCROLL_STATE_IDLE && firstVisible + visibleCount == totalCount) {
            // A page load already in progress or a null nextCursor skips the request, so repeated
            // idle events at the bottom do not start duplicate loads.
            if (!MessageListFragment.isLoadingPage(fragment) && User2.instance.nextCursor != null) {
                Logger.d("MessageListFragment", "scroll to bottom");

                // now ask for more via the session
                MessageListFragment.getLoaderView(fragment).setVisibility(View.VISIBLE);

                // scroll to the last item
                MessageListFragment.getMessageListView(fragment).setSelection(MessageListFragment.getMessageAdapter(fragment).items.size() - 1);

                MessageListFragment.loadNextPage(fragment, User2.instance.nextCursor);

            }
        }
    }
}
