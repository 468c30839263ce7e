/*
 * Holds a user's photo data: a profile photo URL, an ordered list of photos each with a URL and an
 * integer access level, moderated entries, a private photo count and a has-photo flag. fromJson
 * builds a fresh set and keeps whatever it parsed when an entry fails, while update patches an
 * existing set key by key. The accessors read the photo list by index and reduce the profile photo
 * to its file name.
 */
package app.backend;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoSet {

    public static class Photo {

        public String url;
        public int acl;

        /**
         * Both keys are required; a missing one throws JSONException to the caller.
         */
        public Photo(JSONObject json) throws JSONException {

            url = json.getString("url");
            acl = json.getInt("acl");
        }

        /**
         * Copies both fields, so changing acl on the copy leaves the source unchanged.
         */
        public Photo(Photo src) {
            url = src.url;
            acl = src.acl;
        }
    }

    public String profilePhoto;
    public List<Photo> photos;
    public List<String> moderated;
    public int privatePhotoCount;
    public boolean hasPhoto;

    public PhotoSet() {

        photos = new ArrayList<>();
    }

    /**
     * A null json gives an empty photo list, a null moderated list and zero counts. "photos" is
     * required: if it or any entry fails, the exception is printed and the set keeps everything
     * parsed before the failure, with hasPhoto forced false. For example, if the second photo
     * lacks "acl", only the first photo is kept and "moderated" is never read.
     */
    public static PhotoSet fromJson(JSONObject json) {

        if (json == null)
            return new PhotoSet();

        boolean hasPhoto = false;
        String profilePhoto = null;
        List<Photo> photos = new ArrayList<>();
        List<String> moderated = new ArrayList<>();

        int privatePhotoCount = 0;

        try {

            if( json.has("profile_photo") )
                profilePhoto = json.getString("profile_photo");

            JSONArray photoArr = json.getJSONArray("photos");
            for (int i = 0; i < photoArr.length(); i++) {

                JSONObject o = photoArr.getJSONObject(i);
                photos.add( new Photo( o ) );
            }

            if( json.has("moderated") ) {
                JSONArray moderatedArr = json.getJSONArray("moderated");
                for (int i = 0; i < moderatedArr.length(); i++)
                    moderated.add(moderatedArr.getString(i));
            }

            if (json.has("prv_photo_cnt"))
                privatePhotoCount = json.getInt("prv_photo_cnt");
            else
                privatePhotoCount = 0;

            if (json.has("has_photo"))
                hasPhoto = json.getBoolean("has_photo");

        } catch (Exception ex) {
            ex.printStackTrace();
            hasPhoto = false;
            return new PhotoSet(profilePhoto, photos, moderated, privatePhotoCount, hasPhoto);
        }

        return new PhotoSet( profilePhoto, photos, moderated, privatePhotoCount, hasPhoto);
    }

    /**
     * Keys that are absent leave the current values as they are. A present "photos" key clears the
     * list before refilling it, so a bad entry leaves it partly filled. On a set built from null
     * json, a present "moderated" key creates the missing list.
     */
    public void update( JSONObject json) throws JSONException {

        if( json.has("profile_photo") )
            profilePhoto = json.getString("profile_photo");

        if( json.has("photos") ) {
            photos.clear();
            JSONArray photoArr = json.getJSONArray("photos");
            for (int i = 0; i < photoArr.length(); i++) {
                JSONObject o = photoArr.getJSONObject(i);
                photos.add(new PhotoSet.Photo(o));
            }
        }

        if( json.has("moderated") ) {
            if (moderated == null)
                moderated = new ArrayList<>();
            else
                moderated.clear();
            JSONArray moderatedArr = json.getJSONArray("moderated");
            for (int i = 0; i < moderatedArr.length(); i++)
                moderated.add(moderatedArr.getString(i));
        }

        if( json.has("prv_photo_cnt") )
            privatePhotoCount = json.getInt("prv_photo_cnt");

        if (json.has("has_photo"))
            hasPhoto = json.getBoolean("has_photo");
    }

    public boolean hasNoPhoto() {
        return !hasPhoto;
    }

    public PhotoSet(String profilePhoto, List<Photo> photos, List<String> moderated, int privatePhotoCount, boolean hasPhoto) {

        this.profilePhoto = profilePhoto;
        this.photos = photos;
        this.moderated = moderated;
        this.privatePhotoCount = privatePhotoCount;
        this.hasPhoto = hasPhoto;
    }

    /**
     * Returns the last path segment, e.g. "a/b/c.jpg" gives "c.jpg"; returns null when there is no
     * profile photo.
     */
    public String getProfilePhotoName() {
        if (profilePhoto != null) {
            Uri uri = Uri.parse(profilePhoto);
            return uri.getLastPathSegment();
        }
        return null;
    }

    public int getPhotoCount() {
        return photos.size();
    }

    /**
     * Indexes at or past the end give null; a negative index still throws from List.get.
     */
    public Photo getPhoto(int i) {
        if (i < photos.size())
            return photos.get(i);
        return null;
    }
}
