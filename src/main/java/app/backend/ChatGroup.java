/*
 * Holds one chat-list entry, the latest message exchanged with a peer, parsed from server JSON by
 * fromJson and refreshed later by update or updateFrom. For types 1 and 3 to 6, getMessageText
 * replaces the text with a localized string built from type, sid and peer.name, so those fields
 * must be set before it runs. When the peer is the sender, update also changes access flags on the
 * group and its Peer and can stamp the peer's creation time, which isAvailable reads.
 */
package app.backend;

import com.solmetec.dice.App;
import com.solmetec.dice.Logger;
import com.solmetec.dice.R;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatGroup {

    public int type;
    public String sid;
    public String text;
    public Date updatedAt;
    public boolean creator;
    public Peer peer;
    public int msgCount;

    public Date createdAt;
    public Date deletedAt;
    public Boolean acl;

    public boolean error = false;

    /**
     * Any failure, such as a missing required key or a bad peer object, is rethrown as a plain
     * Exception with message "deleted_user", and the original cause is dropped.
     */
    public static ChatGroup fromJson(JSONObject obj) throws Exception {

        try {

            ChatGroup result = new ChatGroup();
            result.type = obj.getInt("type");
            result.sid = obj.getString("sid");
            result.text = obj.getString("text");
            result.updatedAt = new Date(obj.getLong("ts_update"));
            result.creator = obj.getBoolean("is_creator");
            result.peer = Peer.fromJson(obj.getJSONObject("peer"));
            result.msgCount = obj.getInt("msg_cnt");

            // Runs after type, sid and peer are set, because the translation reads all three.
            result.text = result.getMessageText(result.text);

            // Absent optional keys leave acl, createdAt and deletedAt null; all timestamps are
            // epoch milliseconds.
            if( obj.has("acl") )
                result.acl = obj.getBoolean("acl");

            if( obj.has("ts_create") )
                result.createdAt = new Date(obj.getLong("ts_create"));

            if( obj.has("ts_delete") )
                result.deletedAt = new Date(obj.getLong("ts_delete"));

            return result;

        } catch (Exception ex) {

            throw new Exception("deleted_user");
        }
    }

    /**
     * One second after updatedAt, e.g. an update at 10000 ms sorts as 11000 ms.
     */
    public Date getSortTime() {
        return new Date(updatedAt.getTime() + 1000);
    }

    public int getMsgCount() {
        return msgCount;
    }

    public String getPeerId() {
        return peer.uid;
    }

    /**
     * Only an explicit false counts as disabled; a null acl returns false.
     */
    public boolean isAclDisabled() {
        if (acl != null && !acl)
            return true;
        else
            return false;
    }

    public boolean isMatch() {
        return type == 1;
    }

    public boolean isAvailable() {
        // True for groups the user did not create, or once the peer has a creation time.
        return !creator || peer.createdAt != null;
    }

    public boolean isNewMatch() {
        return isMatch();
    }

    public void setLastMessage(ChatMessage msg) {
        updateFrom(msg);
    }

    public void setFailed(boolean fail, String logText) {
        setError(fail, logText);
    }

    public void setError(boolean fail, String logText) {

        error = fail;
        Logger.d("ChatGroup", logText);
    }

    /**
     * Picks a localized string by type and by whether sid is the current user's id, e.g. type 5
     * from the current user gives the sender-side text with no name, and from anyone else a text
     * naming the peer. Type 2 and unknown types keep originalText.
     */
    public String getMessageText(String originalText) {

        String messageText = originalText;

        if (type == 1) //new match
            messageText = App.instance.getString(R.string.msg_type_new_match, peer.name);
        else
        if (type == 3) //call
            if (sid.equals(User2.instance.userId))
                messageText = App.instance.getString(R.string.msg_type_called, peer.name);
            else
                messageText = App.instance.getString(R.string.msg_type_peer_called, peer.name);
        else if (type == 4) //missed call
            if (sid.equals(User2.instance.userId))
                messageText = App.instance.getString(R.string.msg_type_called, peer.name);
            else
                messageText = App.instance.getString(R.string.msg_type_call_missed, peer.name);
        else if (type == 5) //access request
            if (sid.equals(User2.instance.userId))
                messageText = App.instance.getString(R.string.msg_type_acl_req_sender);
            else
                messageText = App.instance.getString(R.string.msg_type_acl_req, peer.name);
        else if (type == 6) { //access grant
            if (sid.equals(User2.instance.userId))
                messageText = App.instance.getString(R.string.msg_type_acl_grant_sender);
            else
                messageText = App.instance.getString(R.string.msg_type_acl_grant, peer.name);
        }
        return messageText;
    }

    public void update( String sid, int type, String text, Date updatedAt) {

        this.sid = sid;
        this.type = type;
        this.text = getMessageText(text);
        this.updatedAt = updatedAt;

        // Only peer-sent messages change access: a request marks this group's acl false and a
        // grant marks the peer's acl true. The first one seen also fills an unset peer.createdAt.
        if (sid.equals(peer.uid)) {

            if (type == 5) //access request
                acl = false;
            else
            if (type == 6) { //access grant
                peer.acl = true;
            }

            if (peer.createdAt == null && updatedAt != null)
                peer.createdAt = updatedAt;
        }
    }

    /**
     * Copies the fields as they are, so text is not translated and no access or peer state
     * changes, unlike update.
     */
    public void updateFrom(ChatMessage msg) {

        sid = msg.sender;
        type = msg.type;
        text = msg.text;
        updatedAt = msg.sentAt;
    }

    public static class Peer {

        public String uid;
        public String name;
        public String profilePhoto;
        public Date createdAt;
        public Boolean acl;

        public static Date getCreatedAt(Peer p) {
            return p.createdAt;
        }

        /**
         * uid, name and profile_photo are required, and a missing one throws JSONException;
         * createdAt and acl stay null when their keys are absent.
         */
        public static Peer fromJson(JSONObject json) throws JSONException {

            Peer peer = new Peer();
            peer.uid = json.getString("uid");
            peer.name = json.getString("name");
            peer.profilePhoto = json.getString("profile_photo");

            if( json.has("ts_create") )
                peer.createdAt = new Date(json.getLong("ts_create"));

            if( json.has("ts_create") )
                peer.createdAt = new Date(json.getLong("ts_create"));

            if( json.has("acl") )
                peer.acl = json.getBoolean("acl");

            return peer;
        }
    }
}
