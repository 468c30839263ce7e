/*
 * Loads older messages in MessageActivity when the list comes to rest at its top. onScroll records
 * the first visible row, and onScrollStateChanged checks it once scrolling stops.
 */
package app.ui;

import android.widget.AbsListView;

import com.solmetec.dice.MessageActivity;

public class MessageScrollListener implements AbsListView.OnScrollListener {
   public final MessageActivity activity;
   public int firstVisibleItem;

   public MessageScrollListener(MessageActivity activity) {
      super();
      this.activity = activity;
   }

   @Override
   public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
         int totalItemCount) {
      this.firstVisibleItem = firstVisibleItem;
   }

   @Override
   public void onScrollStateChanged(AbsListView view, int scrollState) {
      // All of these must hold: the list is idle at row 0, no load is running, the overlay view
      // exists and the activity reports unread messages.
      if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && firstVisibleItem == 0
            && !MessageActivity.isLoadingMore(activity) && MessageActivity.getOverlayView(activity) != null
            && activity.hasUnreadMessages()) {
         MessageActivity.loadOlder(activity);
      }
   }

}
