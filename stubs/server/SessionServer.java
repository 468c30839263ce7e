// Stand-in for the app's session (signalling) server session.videochat.example:12231, written from
// com/solmetec/dice/NetworkManager.java: TCP frames [0x9C, type, length (uint16 big-endian), payload], the JSON
// payload XOR-ed byte-wise with the crypto key repeated. Pairs connected clients for random calls and friend calls,
// relays call set-up and in-call messages, charges clovers, and carries pokes, the online feed and forced log-outs.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class SessionServer {
    // app.ui.SignalMessageType values
    static final int LOG_IN = 0, LOG_OUT = 1, KEEP_ALIVE = 2, MESSAGE = 3, MATCH_REQ = 4, CALL = 5, CALL_ACK = 6,
            CALL_ACK_RELAY = 7, CALL_END = 9, RING = 10, RING_REPLY = 11, RING_STATE = 12, UPDATE_ADDRESS = 14, CHARGE = 15,
            POKE_NOTIFY = 16, POKE_STATUS = 17, CHANGE_PORT = 18, RTC_CALL = 21, RTC_PLUS = 22, RTC_MESSAGE = 23, RTC_GIFT = 24;
    static final int GENDER_CHARGE = 7, POKE_CHARGE = 100;

    final Store store;
    final String cryptoKey;
    String turnIp;
    final Map<String, Conn> online = new HashMap<>();
    final List<Conn> waiting = new ArrayList<>();
    int pokeKeys = 1;

    SessionServer(Store store, String cryptoKey) {
        this.store = store;
        this.cryptoKey = cryptoKey;
        store.session = this;
    }

    ServerSocket start(String host, int port) throws IOException {
        final ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName(host));
        turnIp = server.getInetAddress().getHostAddress();
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    new Thread(new Conn(server.accept())).start();
                } catch (IOException e) {
                    if (!server.isClosed()) e.printStackTrace();
                }
            }
        }, "session-accept");
        t.setDaemon(true);
        t.start();
        return server;
    }

    boolean isOnline(String uid) { return online.containsKey(uid); }

    void send(String uid, int type, JSONObject payload) {
        Conn c = uid == null ? null : online.get(uid);
        if (c != null) c.send(type, payload);
    }

    static JSONObject state(int state) {
        JSONObject j = new JSONObject();
        try { j.put("state", state); } catch (org.json.JSONException ignored) { }
        return j;
    }

    void xor(byte[] b) {
        for (int i = 0; i < b.length; i++) b[i] ^= (byte) cryptoKey.charAt(i % cryptoKey.length());
    }

    class Conn implements Runnable {
        final Socket socket;
        String uid, ipPub, ipPrv, passcode, ringing;
        int port, hwPerf, gdc = 2, pokeKey, charge;
        final List<String> pokes = new ArrayList<>();
        Conn peer;
        long feedTs;

        Conn(Socket socket) { this.socket = socket; }

        public void run() {
            try (DataInputStream in = new DataInputStream(socket.getInputStream())) {
                while (true) {
                    int mark = in.readUnsignedByte(), type = in.readUnsignedByte(), len = in.readUnsignedShort();
                    if (mark != 156) throw new IOException("bad mark " + mark);
                    byte[] p = new byte[len];
                    in.readFully(p);
                    xor(p);
                    JSONObject j = len > 0 ? new JSONObject(new String(p, "UTF-8")) : new JSONObject();
                    System.out.println("[session] " + (uid == null ? "?" : uid) + " > " + type + " " + j);
                    synchronized (store) {
                        handle(type, j);
                    }
                }
            } catch (Exception e) {
                if (!socket.isClosed()) System.out.println("[session] " + uid + " closed: " + e);
            } finally {
                synchronized (store) {
                    drop();
                }
            }
        }

        synchronized void send(int type, JSONObject payload) {
            try {
                byte[] p = payload == null ? new byte[0] : payload.toString().getBytes("UTF-8");
                xor(p);
                byte[] frame = new byte[4 + p.length];
                frame[0] = (byte) 156;
                frame[1] = (byte) type;
                frame[2] = (byte) (p.length >> 8);
                frame[3] = (byte) p.length;
                System.arraycopy(p, 0, frame, 4, p.length);
                OutputStream out = socket.getOutputStream();
                out.write(frame);
                out.flush();
                System.out.println("[session] " + uid + " < " + type + " " + (payload == null ? "" : payload));
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try { socket.close(); } catch (IOException ignored) { }
        }

        Store.Account me() { return store.users.get(uid); }

        void handle(int type, JSONObject j) throws Exception {
            if (type == LOG_IN) {
                String owner = store.sessionTokens.get(j.optString("token"));
                if (owner == null || !owner.equals(j.optString("uid"))) {
                    send(LOG_IN, new JSONObject().put("error", "token_not_found"));
                    return;
                }
                Conn old = online.put(owner, this);
                if (old != null && old != this) { // the account logged in elsewhere: the older socket is logged out
                    old.send(LOG_OUT, new JSONObject());
                    old.uid = null;
                    old.close();
                }
                uid = owner;
                hwPerf = j.optInt("hw_perf");
                feedTs = System.currentTimeMillis();
                me().tsLogin = feedTs;
                store.logins.add(new Object[]{uid, feedTs});
                send(LOG_IN, new JSONObject().put("ts", feedTs));
                return;
            }
            if (uid == null) return; // not logged in
            Store.Account me = me();
            switch (type) {
                case KEEP_ALIVE: send(KEEP_ALIVE, feed(me)); break;
                case UPDATE_ADDRESS:
                    ipPub = j.getString("ip_pub");
                    ipPrv = j.getString("ip_prv");
                    port = j.getInt("port");
                    break;
                case MATCH_REQ: match(me, j); break;
                case POKE_STATUS: send(POKE_STATUS, new JSONObject().put("pokes_online", pokesOnline())); break;
                case CALL_ACK: case CALL_ACK_RELAY: case CHANGE_PORT: case RTC_PLUS: case RTC_MESSAGE:
                    if (peer != null && j.optString("passcode").equals(passcode)) peer.send(type, j);
                    break;
                case CHARGE:
                    if (peer == null || charge == 0 || j.optInt("amount") != charge || !peer.uid.equals(j.optString("uid"))) {
                        send(CHARGE, new JSONObject().put("error", "invalid_charge").put("clover", me.clover));
                    } else if (me.clover < charge) {
                        send(CHARGE, new JSONObject().put("error", "not_enough_clover").put("clover", me.clover));
                    } else {
                        me.clover -= charge;
                        charge = 0;
                        send(CHARGE, new JSONObject().put("clover", me.clover));
                    }
                    break;
                case RTC_GIFT: gift(me, j); break;
                case CALL_END:
                    waiting.remove(this);
                    stopRinging();
                    endCall(true);
                    break;
                case RING: ring(me, j.optString("pid")); break;
                case RING_STATE: {
                    Conn caller = online.get(j.optString("pid"));
                    send(RING_STATE, new JSONObject().put("state", caller != null && uid.equals(caller.ringing) ? 0 : 1));
                    break;
                }
                case RING_REPLY: {
                    Conn caller = online.get(j.optString("pid"));
                    if (caller == null || !uid.equals(caller.ringing)) {
                        send(RING_REPLY, new JSONObject().put("reply", 1));
                        break;
                    }
                    caller.ringing = null;
                    int reply = j.optInt("reply", 1);
                    if (reply == 0 && (caller.ipPub == null || ipPub == null)) reply = 1; // one side has no address
                    caller.send(RING_REPLY, new JSONObject().put("reply", reply));
                    if (reply == 0) {
                        caller.endCall(true);
                        endCall(true);
                        pair(caller, this, true);
                    }
                    break;
                }
                default: break; // CALL_PAUSE, SYNC_USER: unused by the app
            }
        }

        /** The online feed: the latest user who came online since the last keep-alive. */
        JSONObject feed(Store.Account me) throws Exception {
            JSONObject f = new JSONObject();
            for (int i = store.logins.size() - 1; i >= 0; i--) {
                Object[] e = store.logins.get(i);
                if ((Long) e[1] <= feedTs) break;
                Store.Account a = store.users.get((String) e[0]);
                if (a == me || a.invisible || !isOnline(a.uid) || store.blocked(me.uid, a.uid)) continue;
                f.put("uid", a.uid).put("sname", a.name).put("profile_photo", store.profilePhoto(a)).put("ts", e[1]);
                break;
            }
            feedTs = System.currentTimeMillis();
            return f;
        }

        int pokesOnline() {
            int n = 0;
            for (String p : pokes) if (isOnline(p)) n++;
            return n;
        }

        void match(Store.Account me, JSONObject j) throws Exception {
            List<String> arr = new ArrayList<>();
            JSONArray a = j.optJSONArray("arr");
            for (int i = 0; a != null && i < a.length(); i++) arr.add(a.getString(i));
            int g = j.optInt("gdc", 2);
            if (ipPub == null) {
                send(MATCH_REQ, new JSONObject().put("error", "missing_addr"));
                return;
            }
            if ((!arr.isEmpty() && me.clover < POKE_CHARGE) || (g != 2 && me.clover < GENDER_CHARGE)) {
                send(MATCH_REQ, new JSONObject().put("error", "not_enough_clover").put("clover", me.clover));
                return;
            }
            endCall(true);
            stopRinging();
            gdc = g;
            if (arr.isEmpty()) {
                pokeKey = 0;
            } else if (j.optInt("poke_key") != pokeKey || pokeKey == 0 || !arr.equals(pokes)) { // a new set of pokes
                pokeKey = pokeKeys++;
                long ts = System.currentTimeMillis();
                for (String p : arr) {
                    if (!pokes.contains(p) && !store.blocked(uid, p)) SessionServer.this.send(p, POKE_NOTIFY, new JSONObject().put("uid", uid).put("name", me.name).put("ts", ts));
                }
            }
            pokes.clear();
            pokes.addAll(arr);
            send(MATCH_REQ, new JSONObject().put("poke_key", pokeKey).put("pokes_online", pokesOnline()));
            waiting.remove(this);
            Conn best = null;
            for (Conn c : waiting) {
                if (!fits(c)) continue;
                if (pokes.contains(c.uid) || c.pokes.contains(uid)) { best = c; break; }
                if (best == null) best = c;
            }
            if (best == null) {
                waiting.add(this);
            } else {
                waiting.remove(best);
                pair(best, this, false);
            }
        }

        boolean fits(Conn c) {
            Store.Account me = me(), o = c.me();
            return c != this && o != null && !c.uid.equals(uid) && c.peer == null && c.ipPub != null && !store.blocked(uid, c.uid)
                    && (gdc == 2 || gdc == o.gender) && (c.gdc == 2 || c.gdc == me.gender);
        }

        void gift(Store.Account me, JSONObject j) throws Exception {
            if (peer == null || !j.optString("passcode").equals(passcode)) return;
            JSONObject basic = store.data.getJSONObject("stickers").getJSONObject("basic");
            boolean known = false;
            JSONArray items = basic.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) known |= items.getString(i).equals(j.optString("gift"));
            int price = basic.getInt("price");
            if (!known) {
                send(RTC_GIFT, new JSONObject().put("error", "invalid_gift"));
            } else if (me.clover < price) {
                send(RTC_GIFT, new JSONObject().put("error", "not_enough_clover").put("clover", me.clover));
            } else {
                me.clover -= price;
                send(RTC_GIFT, new JSONObject().put("clover", me.clover));
                peer.send(RTC_MESSAGE, j); // the partner sees it like any in-call message (msg "gift")
            }
        }

        void ring(Store.Account me, String pid) throws Exception {
            Conn callee = online.get(pid);
            if (callee == null || callee == this || store.group(uid, pid) == null || store.blocked(uid, pid) || callee.peer != null) {
                send(RING, new JSONObject().put("reply", 1));
                return;
            }
            endCall(true);
            waiting.remove(this);
            ringing = pid;
            callee.send(CALL, new JSONObject().put("sid", uid).put("sname", me.name).put("surl", store.profilePhoto(me)));
            send(RING, new JSONObject().put("reply", 0));
        }

        void stopRinging() {
            if (ringing != null) {
                SessionServer.this.send(ringing, RING_STATE, state(1)); // the callee's screen ends the call
                ringing = null;
            }
        }

        void endCall(boolean tellPeer) {
            if (peer != null) {
                Conn p = peer;
                peer = null;
                passcode = null;
                charge = 0;
                p.peer = null;
                p.passcode = null;
                p.charge = 0;
                if (tellPeer) p.send(CALL_END, null);
            }
        }

        void drop() {
            waiting.remove(this);
            stopRinging();
            endCall(true);
            if (uid != null && online.get(uid) == this) online.remove(uid);
            close();
        }
    }

    /** Starts a call between a (the caller) and b: each gets SS_RTC_CALL describing the other. */
    void pair(Conn a, Conn b, boolean ring) throws Exception {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 4; i++) code.append(chars.charAt(store.random.nextInt(chars.length())));
        a.peer = b;
        b.peer = a;
        a.passcode = b.passcode = code.toString();
        long ts = System.currentTimeMillis();
        boolean[] poker = {a.pokes.contains(b.uid), b.pokes.contains(a.uid)};
        for (Conn x : new Conn[]{a, b}) {
            Conn y = x == a ? b : a;
            Store.Account o = y.me();
            boolean poked = poker[x == a ? 0 : 1], wasPoked = poker[x == a ? 1 : 0];
            x.pokes.remove(y.uid);
            x.charge = ring ? 0 : poked ? POKE_CHARGE : x.gdc != 2 ? GENDER_CHARGE : 0;
            JSONObject c = new JSONObject().put("caller", x == a ? 1 : 0).put("ver", 1).put("uid", y.uid).put("name", o.name)
                    .put("gd", o.gender).put("ip_prv", y.ipPrv).put("ip_pub", y.ipPub).put("ip_turn", turnIp).put("port", y.port)
                    .put("hw_perf", y.hwPerf).put("passcode", x.passcode).put("plus", o.plus).put("charge", x.charge)
                    .put("ts", ts).put("cc", o.cc);
            if (poked) c.put("poked", 0); // the poke is answered: the app drops it from its list
            else if (wasPoked) c.put("poked", 1);
            if (ring) c.put("ring", 1);
            x.send(RTC_CALL, c);
        }
    }
}
