/*
 * Represents one message in a conversation, built from server JSON or directly by the app.
 * buildText replaces the text of special message types with localized strings. Direction comes
 * from comparing the sender with a given user id, and every new message starts undelivered,
 * unpinned and in state 0.
 */
package app.backend;

import com.solmetec.dice.App;
import com.solmetec.dice.R;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessage {

    public String sender;
    public boolean isIncoming;
    public int type;
    public Date sentAt;
    public String text;
    public boolean pinned;
    public boolean delivered;
    public int state;

    /**
     * Type 0 and any type without a case, such as 2, return body, which may be null; types 1 and 3
     * to 6 ignore body. For types 3 to 6 sender must be non-null, since it is compared with the
     * current user's id to choose the sender-side or peer-side wording.
     */
    public static String buildText(int type, String sender, String peerName, String body) {

        if (type == 0) //plain text
            return body;

        if (type == 1)
            return App.instance.getString( R.string.msg_type_new_match, peerName );

        if (type == 3)
            if( sender.equals(User2.instance.userId) )
                return App.instance.getString(R.string.msg_type_called, peerName);
            else
                return App.instance.getString(R.string.msg_type_peer_called, peerName);

        if (type == 4)
            if( sender.equals(User2.instance.userId) )
                return App.instance.getString(R.string.msg_type_called, peerName);
            else
                return App.instance.getString(R.string.msg_type_call_missed, peerName);

        if (type == 5)
            if( sender.equals(User2.instance.userId) )
                return App.instance.getString(R.string.msg_type_acl_req_sender);
            else
                return App.instance.getString(R.string.msg_type_acl_req, peerName);

        if (type == 6)
            if( sender.equals(User2.instance.userId) )
                return App.instance.getString(R.string.msg_type_acl_grant_sender);
            else
                return App.instance.getString(R.string.msg_type_acl_grant, peerName);

        return body;
    }


    /**
     * Stores text as given, without translation; the overload taking peerName translates it.
     */
    public ChatMessage( String sender, String text, Date sentAt, int type, boolean isIncoming) {

        this.sender = sender;
        this.text = text;
        this.sentAt = sentAt;
        this.type = type;
        this.isIncoming = isIncoming;
        this.delivered = false;
        this.pinned = false;
        this.state = 0;
    }

    public ChatMessage( String sender, String text, Date sentAt, int type, boolean isIncoming, boolean pinned) {

        this.sender = sender;
        this.text = text;
        this.sentAt = sentAt;
        this.type = type;
        this.isIncoming = isIncoming;
        this.delivered = false;
        this.pinned = pinned;
        this.state = 0;
    }

    public ChatMessage(String sender, String body, Date sentAt, int type, boolean isIncoming, String peerName) {

        this.sender = sender;
        this.text = buildText(type, sender, peerName, body);
        this.sentAt = sentAt;
        this.type = type;
        this.isIncoming = isIncoming;
        this.delivered = false;
        this.pinned = false;
        this.state = 0;
    }

    /**
     * t, s and ts are required, and ts is epoch milliseconds; x is optional, so a plain-text
     * message without it gets null text. isIncoming is true whenever sender differs from the
     * userId argument.
     */
    public static ChatMessage fromJson( JSONObject json, String userId, String peerName) throws JSONException {

        int type = json.getInt("t");
        String sender = json.getString("s");
        Date sentAt = new Date(json.getLong("ts"));

        String body = null;
        if( json.has("x") )
            body = json.getString("x");

        String text = buildText(type, sender, peerName, body);

        boolean isIncoming = !userId.equals(sender);
        return new ChatMessage( sender, text, sentAt, type, isIncoming);
    }
}
