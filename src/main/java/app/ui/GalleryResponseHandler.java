/*
 * Turns one page of a Facebook Graph photo response into Photo objects, saves the paging cursor in
 * the fragment, sorts the page with PhotoNameComparator and appends it to the fragment's photo
 * list. GalleryFragment.onPhotosLoaded runs once on every path: directly on a response error, and
 * otherwise from the finally block whether the parse succeeded or threw.
 */
package app.ui;

import com.solmetec.dice.FacebookAlbumActivity;
import com.solmetec.dice.FacebookAlbumActivity.GalleryFragment;
import com.solmetec.dice.Logger;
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

public class GalleryResponseHandler implements GraphRequest.Callback {
    public final FacebookAlbumActivity.GalleryFragment fragment;

    public GalleryResponseHandler(FacebookAlbumActivity.GalleryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCompleted(GraphResponse response) {
        if (response.getError() != null) {
            GalleryFragment.onPhotosLoaded(fragment);
            return;
        }

        try {
            List<Photo> list = new ArrayList<>();
            JSONObject result = response.getJSONObject();
            // A missing data object throws and ends the parse with no photos added; a missing
            // paging object ends paging.
            JSONObject paging = result.optJSONObject("paging");
            JSONArray array = result.getJSONArray("data");
            String after;

            // The after cursor is saved only when a next link exists; otherwise the next page is
            // set to null. A paging object with next but no cursors throws here and ends the parse
            // before any photo is read.
            if (paging != null && paging.has("next")) {
                after = paging.getJSONObject("cursors").getString("after");
                GalleryFragment.setNextPage(fragment, after);
            } else {
                GalleryFragment.setNextPage(fragment, null);
            }

            for (int i = 0; i < array.length(); i++) {
                try {
                    // Each entry has its own try, so a malformed photo is skipped and the rest of
                    // the page kept; entries with an empty images array are dropped too.
                    JSONObject obj = array.getJSONObject(i);
                    String id = obj.getString("id");
                    String name = obj.getString("picture");
                    JSONArray images = obj.getJSONArray("images");
                    after = obj.getString("created_time");
                    Date createTime = DateUtils.parse(after);
                    if (images.length() > 0) {
                        Logger.d("GalleryFragment", images.toString());
                        String url = images.getJSONObject(0).getString("source");
                        list.add(new Photo(id, name, url, createTime));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Only this page is sorted before being appended, so photos from earlier pages keep
            // their place ahead of it.
            Collections.sort(list, new PhotoNameComparator(this));
            GalleryFragment.getPhotos(this.fragment).addAll(list);
            return;
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        } finally {
            GalleryFragment.onPhotosLoaded(fragment);
        }
    }
}
