/*
 * Holds brief profile data for a user, parsed from JSON in which uid, name and profile_photo are
 * required.
 */
package app.backend;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

    public String uid;
    public String name;
    public String profilePhoto;
    public boolean online;
    public boolean hasPhoto = true;

    public UserInfo(String uid, String name, String profilePhoto, boolean online, boolean hasPhoto) {
        this.uid = uid;
        this.name = name;
        this.profilePhoto = profilePhoto;
        this.online = online;
        this.hasPhoto = hasPhoto;
    }

    public static UserInfo fromJson( JSONObject json ) throws JSONException {

        String uid = json.getString("uid");
        String name = json.getString("name");
        String profilePhoto = json.getString("profile_photo");

        // A present "online" timestamp counts as online unless it is 0; an absent one means
        // offline.
        boolean online = false;
        if( json.has("online") ) {
            long ts = json.getLong("online");
            online = ts != 0;
        }

        // An absent "ts_photo" keeps hasPhoto true; only a value of 0 makes it false.
        boolean hasPhoto = true;
        if( json.has("ts_photo") ) {
            long ts_photo = json.getLong("ts_photo");
            hasPhoto = ts_photo != 0;
        }

        return new UserInfo( uid, name, profilePhoto, online, hasPhoto);
    }
}
