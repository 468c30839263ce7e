// Stand-in for the app's backend data (written from the app's callers: app/backend/*Callback*, User, User2,
// PhotoSet, ChatGroup, ChatMessage, UserInfo): the one in-memory store shared by HttpApi and SessionServer.
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Store {
    static class Photo {
        String key;
        int acl; // 1 = private
        Photo(String key) { this.key = key; }
    }

    static class Account {
        String uid, lid, account, password, name, email, cc, intro, fcmToken, os;
        int gender, clover, plus, matchGender = 2;
        long birthday, tsLogin, tsCreate, tsPhoto;
        boolean invisible, incorrectGender, notiMessage = true, notiVideoCall = true, notiMatch = true;
        long tsReactivate; // suspended until then
        boolean deleted;
        final List<Photo> photos = new ArrayList<>();
        final Set<String> likes = new HashSet<>(), blocks = new HashSet<>();
    }

    static class Msg {
        final String sender, text;
        final int type;
        final long ts;
        Msg(String sender, int type, String text, long ts) { this.sender = sender; this.type = type; this.text = text; this.ts = ts; }
    }

    /** A conversation between two users; a match when both liked each other. */
    static class Group {
        final String creator, other;
        final long tsCreate;
        boolean matched;
        final List<Msg> msgs = new ArrayList<>();
        final Map<String, Integer> unread = new HashMap<>();
        final Map<String, Long> deleted = new HashMap<>();
        final Set<String> granted = new HashSet<>();   // uids who let the other see their private photos
        final Set<String> requested = new HashSet<>(); // uids who asked the other for them
        Group(String creator, String other, long ts) { this.creator = creator; this.other = other; this.tsCreate = ts; }
        String peerOf(String uid) { return uid.equals(creator) ? other : creator; }
        Msg last() { return msgs.isEmpty() ? null : msgs.get(msgs.size() - 1); }
    }

    final SecureRandom random = new SecureRandom();
    final String base;          // where the photos, uploads and sticker images are served
    final JSONObject data;      // data.json: versions, stickers, gifs
    final Map<String, Account> users = new LinkedHashMap<>();
    final Map<String, String> byLid = new HashMap<>();
    final Map<String, String> accessTokens = new HashMap<>(), refreshTokens = new HashMap<>(), sessionTokens = new HashMap<>();
    final Set<String> revokedTokens = new HashSet<>(); // access tokens ended by a sign-out: answered with revoked_token
    final Map<String, Group> groups = new HashMap<>();
    final Map<String, String> uploads = new HashMap<>();  // signed file -> who may PUT it ("lid:…", "uid:…", "report:…")
    final Map<String, byte[]> files = new HashMap<>();
    final List<String> reports = new ArrayList<>();
    final List<Object[]> logins = new ArrayList<>();      // {uid, ts}: the online feed
    SessionServer session;
    int nextUid = 100001;

    Store(String base, JSONObject data) {
        this.base = base;
        this.data = data;
    }

    String token(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static String pairKey(String a, String b) { return a.compareTo(b) < 0 ? a + "|" + b : b + "|" + a; }

    Group group(String a, String b) { return groups.get(pairKey(a, b)); }

    boolean blocked(String a, String b) {
        Account x = users.get(a), y = users.get(b);
        return x != null && y != null && (x.blocks.contains(b) || y.blocks.contains(a));
    }

    int badge(String uid) {
        int n = 0;
        for (Group g : groups.values()) {
            if (g.creator.equals(uid) || g.other.equals(uid)) {
                Integer u = g.unread.get(uid);
                n += u == null ? 0 : u;
            }
        }
        return n;
    }

    boolean online(String uid) { return session != null && session.isOnline(uid); }

    /** Ends the account's access and session tokens, as its sign-out does. */
    void revoke(String uid) {
        for (Map.Entry<String, String> e : accessTokens.entrySet()) if (e.getValue().equals(uid)) revokedTokens.add(e.getKey());
        accessTokens.values().removeAll(java.util.Collections.singleton(uid));
        sessionTokens.values().removeAll(java.util.Collections.singleton(uid));
    }

    String photoUrl(Photo p) { return base + "/photos/" + p.key; }

    String profilePhoto(Account a) { return a.photos.isEmpty() ? "" : photoUrl(a.photos.get(0)); }

    /** Adds a message, counts it unread for the receiver and pushes SS_MESSAGE to them when connected. */
    Msg addMessage(Group g, String sender, int type, String text) throws JSONException {
        long ts = Math.max(System.currentTimeMillis(), g.last() == null ? 0 : g.last().ts + 1);
        Msg m = new Msg(sender, type, text, ts);
        g.msgs.add(m);
        String to = g.peerOf(sender);
        if (type != 3) {
            Integer u = g.unread.get(to);
            g.unread.put(to, (u == null ? 0 : u) + 1);
        }
        if (session != null) {
            JSONObject p = new JSONObject().put("sid", sender).put("sname", users.get(sender).name).put("ts", ts).put("type", type).put("badge", badge(to));
            if (text != null) p.put("text", text);
            session.send(to, SessionServer.MESSAGE, p);
        }
        return m;
    }

    // ---- JSON the app reads ----

    JSONObject content(Account a) throws JSONException {
        JSONArray photos = new JSONArray();
        int prv = 0;
        for (Photo p : a.photos) {
            photos.put(new JSONObject().put("url", photoUrl(p)).put("acl", p.acl));
            prv += p.acl;
        }
        JSONObject c = new JSONObject().put("photos", photos).put("moderated", new JSONArray())
                .put("prv_photo_cnt", prv).put("has_photo", !a.photos.isEmpty());
        // Without a photo the face photo is the silhouette, which the first upload replaces.
        c.put("profile_photo", a.photos.isEmpty() ? base + "/app/silhouette_" + (a.gender == 0 ? "male" : "female") + ".jpg" : profilePhoto(a));
        return c;
    }

    JSONObject pub(Account a) throws JSONException {
        JSONObject p = new JSONObject().put("name", a.name).put("gender", a.gender).put("birthday", a.birthday)
                .put("cc", a.cc).put("ts_login", a.tsLogin);
        if (a.intro != null) p.put("intro", a.intro);
        return p;
    }

    /** The signed-in user (User2.updateFromJson). */
    JSONObject me(Account a) throws JSONException {
        JSONObject j = new JSONObject().put("uid", a.uid).put("account", a.account).put("clover", a.clover).put("plus", a.plus)
                .put("noti", new JSONObject().put("message", a.notiMessage).put("video_call", a.notiVideoCall).put("match", a.notiMatch))
                .put("match", new JSONObject().put("gender", a.matchGender)).put("content", content(a)).put("pub", pub(a))
                .put("premium", new JSONObject().put("owns", false).put("store", "google").put("invisible", a.invisible));
        if (a.incorrectGender) j.put("incorrect_gender", true);
        return j;
    }

    /** Someone's profile as the viewer (may be null) sees it (User.fromJson). */
    JSONObject profile(String viewer, Account a) throws JSONException {
        Group g = viewer == null ? null : group(viewer, a.uid);
        Account v = viewer == null ? null : users.get(viewer);
        JSONObject j = new JSONObject().put("uid", a.uid).put("pub", pub(a)).put("content", content(a))
                .put("grouped", g != null).put("blocked", viewer != null && blocked(viewer, a.uid))
                .put("liked", v != null && v.likes.contains(a.uid));
        if (g != null && (g.requested.contains(viewer) || g.granted.contains(a.uid))) j.put("acl", g.granted.contains(a.uid)); // absent: not asked yet
        return j;
    }

    /** A search result (UserInfo.fromJson). */
    JSONObject info(Account a) throws JSONException {
        return new JSONObject().put("uid", a.uid).put("name", a.name).put("profile_photo", profilePhoto(a))
                .put("online", online(a.uid) ? a.tsLogin : 0).put("ts_photo", a.tsPhoto);
    }

    /** A conversation as the viewer sees it (ChatGroup.fromJson). */
    JSONObject group(String viewer, Group g) throws JSONException {
        String peer = g.peerOf(viewer);
        Account p = users.get(peer);
        Msg last = g.last();
        JSONObject pj = new JSONObject().put("uid", peer).put("name", p.name).put("profile_photo", profilePhoto(p));
        if (g.requested.contains(viewer) || g.granted.contains(peer)) pj.put("acl", g.granted.contains(peer)); // absent: not asked yet
        for (Msg m : g.msgs) {
            if (m.sender.equals(peer)) { pj.put("ts_create", m.ts); break; }
        }
        Integer unread = g.unread.get(viewer);
        JSONObject j = new JSONObject().put("type", last == null ? 0 : last.type).put("sid", last == null ? g.creator : last.sender)
                .put("text", last == null || last.text == null ? "" : last.text).put("ts_update", last == null ? g.tsCreate : last.ts)
                .put("is_creator", g.creator.equals(viewer)).put("peer", pj).put("msg_cnt", unread == null ? 0 : unread)
                .put("ts_create", g.tsCreate);
        if (g.requested.contains(peer) || g.granted.contains(viewer)) j.put("acl", g.granted.contains(viewer));
        if (g.deleted.containsKey(viewer)) j.put("ts_delete", g.deleted.get(viewer));
        return j;
    }

    static JSONObject msg(Msg m) throws JSONException {
        JSONObject j = new JSONObject().put("t", m.type).put("s", m.sender).put("ts", m.ts);
        if (m.text != null) j.put("x", m.text);
        return j;
    }
}
