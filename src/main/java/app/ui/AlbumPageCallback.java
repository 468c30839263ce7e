/*
 * Handles one page of a Graph API album listing for an AlbumFragment. It stores the cursor for the
 * next page and turns each entry of "data" into a MessageItem. The page is then sorted newest
 * first and appended to the fragment's album list. onAlbumsLoaded is called on the error path and
 * in the finally block, so the fragment is notified after every response, whether it succeeded,
 * failed or could not be parsed.
 */
package app.ui;

import com.solmetec.dice.FacebookAlbumActivity;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import util.DateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumPageCallback implements GraphRequest.Callback {
   public final FacebookAlbumActivity.AlbumFragment fragment;

   public AlbumPageCallback(FacebookAlbumActivity.AlbumFragment fragment) {
      super();
      this.fragment = fragment;
   }

   @Override
   public void onCompleted(GraphResponse response) {
      if (response.getError() != null) {
         FacebookAlbumActivity.AlbumFragment.onAlbumsLoaded(fragment);
         return;
      }
      try {
         JSONObject graph = response.getJSONObject();
         JSONObject paging = graph.optJSONObject("paging");
         JSONArray mArr = graph.getJSONArray("data");

         // A cursor is stored only when a next link exists; null tells the fragment there are no
         // more pages. For example, paging {"next": ..., "cursors": {"after": "X"}} stores X.
         if (paging != null && paging.has("next")) {
            JSONObject cursors = paging.getJSONObject("cursors");
            FacebookAlbumActivity.AlbumFragment.setNextPage(fragment, cursors.getString("after"));
         } else {
            FacebookAlbumActivity.AlbumFragment.setNextPage(fragment, null);
         }

         List<MessageItem> albums = new ArrayList<MessageItem>();
         for (int i = 0; i < mArr.length(); i++) {
            // An entry missing its id, name, picture url, count or updated_time is skipped with a
            // stack trace; the other entries of the page still load.
            try {
               JSONObject mInfo = mArr.getJSONObject(i);
               String id = mInfo.getString("id");
               String name = mInfo.getString("name");
               String photo = mInfo.getJSONObject("picture").getJSONObject("data")
                     .getString("url");
               int count = mInfo.getInt("count");
               Date updated = DateUtils.parse(mInfo.getString("updated_time"));

               MessageItem album = new MessageItem(id, name, photo, count, updated);
               albums.add(album);
            } catch (JSONException e) {
               e.printStackTrace();
            }
         }

         // Sorting covers only this page. Because pages are appended, the list is newest first
         // within each page, not across pages.
         Collections.sort(albums, new AlbumDateComparator(this));
         FacebookAlbumActivity.AlbumFragment.getAlbums(fragment).addAll(albums);

      } catch (JSONException e) {
         e.printStackTrace();
      } finally {
         FacebookAlbumActivity.AlbumFragment.onAlbumsLoaded(fragment);
      }
   }
}
