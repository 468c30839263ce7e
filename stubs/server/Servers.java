// Starts the stand-ins for the app's servers on this machine: HttpApi (every HTTP host the app calls, one port)
// and SessionServer (the signalling socket), sharing one in-memory Store. Point the app at them with the system
// property dice.server (see Backend.localServer).
//   java -cp target/classes:<deps> server.Servers
// Properties (each also read from an environment variable of the same name):
//   dice.server       host[:port] of the HTTP API, also the base of the URLs it hands out (default localhost:8080)
//   dice.sessionPort  session server port (default 12231, the port the app uses)
//   dice.secret       the backend secret the app sends as Basic auth (default dice-local-client:dice-local-secret, as stubs/native/rtc.c)
//   dice.cryptoKey    the key the session frames are XOR-ed with (default dice-local-crypto-key, as stubs/native/rtc.c)
//   dice.data         the data file (default: data.json next to this class, else stubs/server/data.json)
//   dice.startClover  clovers a new account starts with (default 100)
package server;

import org.json.JSONObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class Servers {
    public static final String DEFAULT_SECRET = "dice-local-client:dice-local-secret", DEFAULT_CRYPTO_KEY = "dice-local-crypto-key";
    /** The data the servers answer from (data.json: versions, stickers, gifs), for tests that change it. */
    public static JSONObject data;

    /** For tests: marks the account of a log-in id (Facebook or Account Kit id) as moderation does: "suspended" (for a day), "deleted" or "incorrect_gender". */
    public static void mark(String lid, String state) {
        synchronized (store) {
            Store.Account a = store.users.get(store.byLid.get(lid));
            a.tsReactivate = state.equals("suspended") ? System.currentTimeMillis() + 24L * 3600 * 1000 : 0;
            a.deleted = state.equals("deleted");
            a.incorrectGender = state.equals("incorrect_gender");
        }
    }

    /** For tests: the push token registered for the account of a log-in id (null: none). */
    public static String fcmToken(String lid) {
        synchronized (store) {
            return store.users.get(store.byLid.get(lid)).fcmToken;
        }
    }

    /** For tests: the account of a log-in id as its own sign-in answer shows it (null: no such account). */
    public static JSONObject account(String lid) throws Exception {
        synchronized (store) {
            String uid = store.byLid.get(lid);
            return uid == null ? null : store.me(store.users.get(uid));
        }
    }
    static Store store;

    /** For tests: whether the account of a log-in id is logged in on the session server. */
    public static boolean online(String lid) {
        synchronized (store) {
            return store.online(store.byLid.get(lid));
        }
    }

    /** For tests: the image uploaded with the report "uid reported uid: reason" (null: no such report, or not uploaded). */
    public static byte[] reportImage(String report) {
        synchronized (store) {
            for (String r : store.reports) if (r.startsWith(report + " image ")) return store.files.get(r.substring(report.length() + 7));
            return null;
        }
    }

    /** For tests: the account's access tokens expire, its refresh tokens too when asked, as the backend lets them expire. */
    public static void expireTokens(String uid, boolean refreshTokens) {
        synchronized (store) {
            store.accessTokens.values().removeAll(java.util.Collections.singleton(uid));
            if (refreshTokens) store.refreshTokens.values().removeAll(java.util.Collections.singleton(uid));
        }
    }

    /** For tests: the account's tokens are revoked, as its sign-out elsewhere does. */
    public static void revokeTokens(String uid) {
        synchronized (store) {
            store.revoke(uid);
        }
    }

    /** For tests: the session server closes the account's socket, forgetting its session tokens too when asked (as a restart does). */
    public static void dropSession(String uid, boolean forgetTokens) {
        synchronized (store) {
            if (forgetTokens) store.sessionTokens.values().removeAll(java.util.Collections.singleton(uid));
            SessionServer.Conn c = store.session.online.get(uid);
            if (c != null) c.close();
        }
    }

    static String setting(String name, String def) {
        String v = System.getProperty(name, System.getenv(name));
        return v == null || v.isEmpty() ? def : v;
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        String server = setting("dice.server", "localhost:8080");
        String host = server.split(":")[0];
        int httpPort = server.contains(":") ? Integer.parseInt(server.split(":")[1]) : 8080;
        int sessionPort = Integer.parseInt(setting("dice.sessionPort", "12231"));
        if (System.getProperty("dice.startClover") == null && System.getenv("dice.startClover") != null) {
            System.setProperty("dice.startClover", System.getenv("dice.startClover"));
        }
        Store store = new Store("http://" + host + ":" + httpPort, data = loadData());
        Servers.store = store;
        new HttpApi(store, setting("dice.secret", DEFAULT_SECRET)).start(host, httpPort);
        new SessionServer(store, setting("dice.cryptoKey", DEFAULT_CRYPTO_KEY)).start(host, sessionPort);
        System.out.println("HTTP API listening on http://" + host + ":" + httpPort);
        System.out.println("Session server listening on " + host + ":" + sessionPort);
        System.out.println("Start the app with -Ddice.server=" + host + ":" + httpPort);
    }

    static JSONObject loadData() throws Exception {
        String path = setting("dice.data", null);
        InputStream in = path != null ? new FileInputStream(path) : Servers.class.getResourceAsStream("data.json");
        if (in == null) in = new FileInputStream(new File("stubs/server/data.json"));
        try {
            return new JSONObject(new String(HttpApi.readAll(in), "UTF-8"));
        } finally {
            in.close();
        }
    }

    static byte[] encode(BufferedImage img, String format) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, format.equals("jpg") ? "jpeg" : format, out);
        return out.toByteArray();
    }

    /** A plain picture: a coloured square with its name, for the sticker, gift and GIF entries. */
    static byte[] image(String format, int w, int h, int rgb, String label) throws Exception {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(rgb | 0x404040));
        g.fillRect(0, 0, w, h);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(10, Math.min(w, h) / 6)));
        g.drawString(label, 4, h / 2 + 4);
        g.dispose();
        return encode(img, format);
    }

    /** The grey head-and-shoulders picture shown for users without a photo. */
    static byte[] silhouette(boolean female) throws Exception {
        BufferedImage img = new BufferedImage(320, 320, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xDDDDDD));
        g.fillRect(0, 0, 320, 320);
        g.setColor(new Color(0x999999));
        if (female) g.fillOval(90, 50, 140, 170); // hair
        g.fillOval(110, 60, 100, 120);
        g.fillOval(50, 200, 220, 220);
        g.dispose();
        return encode(img, "jpg");
    }

    static byte[] page(String title) throws Exception {
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body><h1>" + title + "</h1><p>This page is served by the local "
                + "stand-in server. Contact: support@mail.example</p></body></html>").getBytes("UTF-8");
    }
}
