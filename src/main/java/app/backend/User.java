/*
 * Parses a user profile from server JSON, taking its photos from the nested "content" object, and
 * derives what to show: the visible photo list and a name with age. Photo visibility depends on
 * the grouped flag and the acl value together.
 */
package app.backend;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class User {

    public String uid;
    public String name;
    public PhotoSet photoSet;
    public Date birthday;
    public int cachedAge = -1;
    public String intro;
    public String countryCode;
    public boolean blocked;
    public boolean grouped;
    public Boolean acl;

    /**
     * Returns null instead of throwing when anything fails, including a missing required key at
     * the top level or in "pub", or a non-numeric "loc" entry when "loc" has exactly two. The
     * birthday is read as epoch milliseconds.
     */
    public static User fromJson(JSONObject userObj) {

        User user = null;

        try {

            String uid = userObj.getString("uid");
            JSONObject pub = userObj.getJSONObject("pub");
            JSONObject content = userObj.getJSONObject("content");

            user = new User();

            user.uid = uid;
            user.photoSet = PhotoSet.fromJson(content);

            user.name = pub.getString("name");
            // required fields, values unused
            pub.getInt("gender");

            pub.getLong("ts_login");

            long i = pub.getLong("birthday");
            user.birthday = new Date( i );

            user.grouped = userObj.getBoolean("grouped");
            user.blocked = userObj.getBoolean("blocked");
            userObj.getBoolean("liked");

            if( userObj.has("acl") )
                user.acl = userObj.getBoolean("acl");

            if( pub.has("loc") ) {
                JSONArray loc = pub.getJSONArray("loc");
                if( loc.length() == 2 ) {
                    loc.getDouble(0);
                    loc.getDouble(1);
                }
            }

            if( pub.has("cc") )
                user.countryCode = pub.getString("cc");

            if( pub.has("intro") )
                user.intro = pub.getString("intro");

        } catch(Exception ex) {
            ex.printStackTrace();
            return null;
        }

        return user;
    }

    public List<PhotoSet.Photo> getVisiblePhotos() {

        List<PhotoSet.Photo> result = new ArrayList<>();
        List<PhotoSet.Photo> photos = photoSet.photos;

        // Grouped users with an explicit acl of true see every photo, as copies with acl set to 0,
        // so the stored set is unchanged.
        if( isGroupedAndAllowed() ) {
            PhotoSet.Photo photo;
            for( PhotoSet.Photo p : photos ) {
                photo = new PhotoSet.Photo(p);
                photo.acl = 0;
                result.add(photo);
            }
        } else {

            // With more than one private photo, only the first size minus count plus one photos
            // are returned, e.g. 5 photos with 3 private give the first 3. Otherwise the set's own
            // list is returned, not a copy.
            int cnt = photoSet.privatePhotoCount;
            if( cnt > 1 ) {
                cnt = photos.size() - cnt + 1;
                for (int i = 0; i < cnt; i++) {
                    result.add(photos.get(i));
                }
            } else
                result = photos;
        }

        return result;
    }

    public boolean isGroupedAndAllowed() {
        if( grouped && acl != null && acl )
            return true;
        else
            return false;
    }

    public String getDisplayName() {

        // A cachedAge of -1 means the age is not yet known; once computed from the birthday it is
        // reused.
        if (cachedAge == -1 && birthday != null) {
            cachedAge = User2.ageFromBirthday(birthday);
        }

        // the age is appended only when it is known
        if( cachedAge != -1 )
            return name + ", " + String.valueOf(cachedAge);
        else
            return name;
    }
}
