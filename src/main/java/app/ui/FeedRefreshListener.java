/*
 * Swipe-to-refresh handler that reloads the PeoplePanel's online users.
 */
package app.ui;

import android.support.v4.widget.SwipeRefreshLayout;

public class FeedRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
   public final PeoplePanel owner;

   public FeedRefreshListener(PeoplePanel owner) {
      super();
      this.owner = owner;
   }

   @Override
   public void onRefresh() {
      // The loading flag keeps a second load from starting while one runs. It is set here, and the
      // online list is disabled, before the load starts.
      if (!owner.loading) {
         owner.loading = true;
         owner.setOnlineEnabled(false);
         owner.loadOnlineUsers(null);
      }
   }
}
