package com.solmetec.dice;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * A second client of the session server (stubs/server/SessionServer), for the tests: another person whom the app
 * meets in a random match or a friend call. It speaks the protocol as NetworkManager does: frames
 * [0x9C, type, length (uint16 big-endian), payload], the JSON payload XOR-ed byte-wise with the crypto key
 * (system property dice.cryptoKey, default as stubs/native/rtc.c) repeated.
 *
 * API (all blocking; call from the test thread, between Host.settle calls):
 * <pre>
 *   Peer p = Peer.join("44xx", "Kim", 1);   // signs up (POST /user/signUp; gender 0 male, 1 female; the error
 *                                           // "exists" is fine), signs in (POST /auth/signIn) and logs in to the
 *                                           // session socket. p.uid is the server's user id, p.accessToken the Bearer.
 *   p.http("POST", "/profile/like", json)   // any HTTP call as this user (Bearer); returns the JSON answer
 *   p.befriend(uid)                         // likes uid (the other side must like back for a match group)
 *   p.requestMatch(2)                       // SS_UPDATE_ADDRESS, then SS_MATCH_REQ{gdc} (0 male, 1 female, 2 both)
 *   JSONObject call = p.awaitCall()         // waits for SS_RTC_CALL (the partner's uid, name, passcode ...)
 *   p.ack()                                 // SS_CALL_ACK{passcode,user,desc}: the partner's media is ready
 *   p.sendMessage("hi") / p.sendPlus() / p.sendGift("gift_id") / p.send(type, json) // in-call, with the passcode
 *   p.endCall()                             // SS_CALL_END
 *   p.ring(uid) / p.replyRing(uid, 0)       // friend call: SS_RING{pid} / SS_RING_REPLY{reply,sid,pid}
 *   JSONObject f = p.await(Peer.CALL_END, 5000)  // next frame of a type ({} for an empty payload); null on timeout
 *   p.received(Peer.RTC_MESSAGE)            // all frames of a type received so far (payloads)
 *   p.close()                               // closes the socket (the server ends a running call)
 * </pre>
 */
public class Peer {
    public static final int LOG_IN = 0, LOG_OUT = 1, KEEP_ALIVE = 2, MESSAGE = 3, MATCH_REQ = 4, CALL = 5, CALL_ACK = 6,
            CALL_ACK_RELAY = 7, CALL_END = 9, RING = 10, RING_REPLY = 11, RING_STATE = 12, UPDATE_ADDRESS = 14, CHARGE = 15,
            POKE_NOTIFY = 16, POKE_STATUS = 17, CHANGE_PORT = 18, RTC_CALL = 21, RTC_PLUS = 22, RTC_MESSAGE = 23, RTC_GIFT = 24;

    static final String HTTP = "http://localhost:8080";
    static final String SECRET = System.getProperty("dice.secret", "dice-local-client:dice-local-secret");
    static final String KEY = System.getProperty("dice.cryptoKey", "dice-local-crypto-key");

    public final String uid;
    public final String accessToken;
    public String passcode;
    private final Socket socket;
    private final DataOutputStream out;
    /** Frames received: {type, payload}. Guarded by itself. */
    private final List<Object[]> frames = new ArrayList<>();

    private Peer(String uid, String accessToken, String sessionToken) throws Exception {
        this.uid = uid;
        this.accessToken = accessToken;
        socket = new Socket("localhost", Integer.getInteger("dice.sessionPort", 12231));
        out = new DataOutputStream(socket.getOutputStream());
        Thread reader = new Thread(this::read, "peer-" + uid);
        reader.setDaemon(true);
        reader.start();
        send(LOG_IN, new JSONObject().put("token", sessionToken).put("ver", 1).put("uid", uid).put("hw_perf", 1));
        if (await(LOG_IN, 5000) == null) throw new IOException("no SS_LOG_IN answer");
    }

    /** Signs the Facebook id up (if new) and in, then logs in to the session server. */
    public static Peer join(String facebookId, String name, int gender) throws Exception {
        String token = "fb-token-" + facebookId;
        JSONObject up = new JSONObject().put("lid", facebookId).put("password", token).put("name", name)
                .put("birthday", 631152000000L).put("gender", gender).put("os", "aos").put("account", "fb");
        request("POST", "/user/signUp", "application/json", up.toString(), basic());
        JSONObject in = request("POST", "/auth/signIn", "application/x-www-form-urlencoded",
                "grant_type=password&username=" + facebookId + "&password=" + token, basic());
        return new Peer(in.getString("uid"), in.getString("access_token"), in.getString("session_token"));
    }

    public JSONObject http(String method, String path, JSONObject body) throws Exception {
        return request(method, path, "application/json", body == null ? null : body.toString(), "Bearer " + accessToken);
    }

    public JSONObject befriend(String otherUid) throws Exception {
        return http("POST", "/profile/like", new JSONObject().put("uid", otherUid));
    }

    public void requestMatch(int chatGender) throws Exception {
        send(UPDATE_ADDRESS, new JSONObject().put("ip_pub", "127.0.0.1").put("ip_prv", "127.0.0.1").put("port", 40000));
        send(MATCH_REQ, new JSONObject().put("poke_key", 0).put("arr", new JSONArray()).put("gdc", chatGender));
    }

    /** Waits up to 10 s for SS_RTC_CALL and keeps its passcode; null on timeout. */
    public JSONObject awaitCall() throws Exception {
        JSONObject call = await(RTC_CALL, 10000);
        if (call != null) passcode = call.getString("passcode");
        return call;
    }

    public void ack() throws Exception {
        send(CALL_ACK, new JSONObject().put("passcode", passcode)
                .put("user", new JSONObject().put("lat", 0).put("lon", 0).put("filter", 10) // and its face photo, as the app sends it
                        .put("photo_url", http("GET", "/profile/" + uid, null).getJSONObject("content").getString("profile_photo")))
                .put("desc", new JSONObject().put("w", 352).put("h", 288).put("fps", 15).put("br", 300)));
    }

    public void sendMessage(String text) throws Exception {
        send(RTC_MESSAGE, new JSONObject().put("msg", "text").put("text", text).put("passcode", passcode));
    }

    public void sendPlus() throws Exception {
        send(RTC_PLUS, new JSONObject().put("passcode", passcode));
    }

    public void sendGift(String gift) throws Exception {
        send(RTC_GIFT, new JSONObject().put("msg", "gift").put("gift", gift).put("passcode", passcode));
    }

    public void endCall() throws Exception {
        send(CALL_END, null);
    }

    public void ring(String otherUid) throws Exception {
        send(UPDATE_ADDRESS, new JSONObject().put("ip_pub", "127.0.0.1").put("ip_prv", "127.0.0.1").put("port", 40000));
        send(RING, new JSONObject().put("pid", otherUid));
    }

    public void replyRing(String callerUid, int reply) throws Exception {
        send(UPDATE_ADDRESS, new JSONObject().put("ip_pub", "127.0.0.1").put("ip_prv", "127.0.0.1").put("port", 40000));
        send(RING_REPLY, new JSONObject().put("reply", reply).put("sid", uid).put("pid", callerUid));
    }

    /** Sends a frame; a null payload sends an empty one. */
    public synchronized void send(int type, JSONObject payload) throws IOException {
        byte[] p = payload == null ? new byte[0] : payload.toString().getBytes(StandardCharsets.UTF_8);
        xor(p);
        out.write(156);
        out.write(type);
        out.writeShort(p.length);
        out.write(p);
        out.flush();
    }

    /** The next not yet awaited frame of the type, waiting up to millis; null on timeout. */
    public JSONObject await(int type, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        synchronized (frames) {
            while (true) {
                for (int i = 0; i < frames.size(); i++) {
                    Object[] f = frames.get(i);
                    if ((Integer) f[0] == type) {
                        frames.remove(i);
                        return (JSONObject) f[1];
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) return null;
                frames.wait(left);
            }
        }
    }

    /** The payloads of all frames of the type received and not yet awaited. */
    public List<JSONObject> received(int type) {
        List<JSONObject> list = new ArrayList<>();
        synchronized (frames) {
            for (Object[] f : frames) if ((Integer) f[0] == type) list.add((JSONObject) f[1]);
        }
        return list;
    }

    public void close() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    private void read() {
        try (DataInputStream in = new DataInputStream(socket.getInputStream())) {
            while (true) {
                int mark = in.readUnsignedByte(), type = in.readUnsignedByte(), len = in.readUnsignedShort();
                if (mark != 156) throw new IOException("bad mark " + mark);
                byte[] p = new byte[len];
                in.readFully(p);
                xor(p);
                JSONObject j = len > 0 ? new JSONObject(new String(p, StandardCharsets.UTF_8)) : new JSONObject();
                synchronized (frames) {
                    frames.add(new Object[]{type, j});
                    frames.notifyAll();
                }
            }
        } catch (Exception ignored) {
            // closed
        }
    }

    private static void xor(byte[] b) {
        for (int i = 0; i < b.length; i++) b[i] ^= (byte) KEY.charAt(i % KEY.length());
    }

    private static String basic() {
        return "Basic " + Base64.getEncoder().encodeToString(SECRET.getBytes(StandardCharsets.UTF_8));
    }

    private static JSONObject request(String method, String path, String type, String body, String auth) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(HTTP + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("authorization", auth);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("content-type", type);
            try (OutputStream os = c.getOutputStream()) {
                os.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        InputStream is = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        if (is != null) {
            byte[] b = new byte[4096];
            for (int n; (n = is.read(b)) > 0; ) buf.write(b, 0, n);
            is.close();
        }
        String s = buf.toString("UTF-8");
        return s.isEmpty() ? new JSONObject() : new JSONObject(s);
    }
}
