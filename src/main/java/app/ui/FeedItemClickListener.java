/*
 * Pokes the online user whose row was tapped in the PeoplePanel feed.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

import app.backend.UserInfo;

public class FeedItemClickListener implements AdapterView.OnItemClickListener {
   public final PeoplePanel owner;

   public FeedItemClickListener(PeoplePanel owner) {
      super();
      this.owner = owner;
   }

   @Override
   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // Positions at or beyond the size of onlineUsers map to no user and are ignored; pokes
      // happen only while pokeCollapsed is true.
      if (position < owner.onlineUsers.size() && owner.pokeCollapsed) {
         UserInfo userInfo = owner.onlineUsers.get(position);
         owner.pokeUser(userInfo);
      }
   }
}
