/*
 * Sends the app's requests to its chat service through a single OkHttp client and delivers each
 * outcome to a UI callback on the main thread. initialize builds the process-wide instance, which
 * loads the stored access and refresh tokens and wires an AuthInterceptor, a persistent cookie jar
 * and a disk cache into the client. Request methods build headers, enqueue the call with a
 * response class that receives this Backend, and those classes report back through the static
 * helper forms at the end (finishResponse, handleErrorResponse, respondErrorCode,
 * respondException), which close the body and post to mainHandler. State shared across calls lives
 * in the static instance, User2.instance, the token fields, the loggedIn flag and the "Backend"
 * shared preferences file. resetSession and destroy tear that state down in different depths.
 */
package app.backend;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import app.ui.Callback;
import app.ui.DbManager;
import app.ui.Result;

import com.solmetec.dice.App;
import com.solmetec.dice.Event;
import com.solmetec.dice.Logger;
import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.ConnectionPool;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import de.greenrobot.event.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The single live object sits in the static field instance, set by initialize and cleared by
 * destroy; most request methods read User2.instance at call time and answer with a data exception
 * instead of sending anything when it is null.
 */
@SuppressWarnings("deprecation")
public class Backend {
    static {
        MediaType.parse("image/jpeg");
        MediaType.parse("binary/octet-stream");
    }

    /**
     * Receives the answer of checkProfileUpdate; that method passes true itself for a null group
     * or a flagged profile URL, and otherwise hands this object to FriendRefreshCallback along
     * with the URL.
     */
    public interface ExistsCallback {
        void callback(Boolean exists);
    }

    /**
     * Bound to the main looper in the constructor; every callback delivery in this class is posted
     * through it, so UI callbacks run on the main thread rather than on OkHttp's dispatcher
     * threads.
     */
    public Handler mainHandler;
    /**
     * Parses Last-Modified headers in finishResponse; Locale.US keeps English day and month names
     * parseable on any device locale, and because SimpleDateFormat holds mutable state every use
     * is synchronized on this object.
     */
    public final SimpleDateFormat httpDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
    /**
     * Used for the form-encoded auth bodies (password and refresh grants); jsonMediaType below is
     * used for every JSON body.
     */
    public static final MediaType formMediaType = MediaType.parse("application/x-www-form-urlencoded");
    public static final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");
    /**
     * Built once when the class loads; on SDK level 30 with release "11" it ends in "Android-30
     * 11". Every request built here adds it as the user-agent header.
     */
    public static final String userAgent = "Diso/1.9.3 Android-" + Build.VERSION.SDK_INT + " " + Build.VERSION.RELEASE;
    /**
     * Static and shared by all instances; submitPremiumPurchase refuses any account id stored here
     * with "account_conflict". Neither resetSession nor destroy clears it, so a mark lasts for the
     * life of the process.
     */
    public static Map<String, Boolean> conflictedAccounts = new HashMap<>();
    /**
     * Not used inside this class; it is exposed to the response classes through getLock.
     */
    public final Object lock = new Object();
    public static Backend instance;
    /**
     * Set false by the constructor, resetSession and signOut; only setLoggedIn sets it true.
     * processErrorResponse applies its deleted_user and blocked_user bookkeeping only while it is
     * true.
     */
    public boolean loggedIn;
    public Context context;
    /**
     * Only written through setRefreshing; nothing in this class reads it.
     */
    public boolean refreshing;
    public OkHttpClient httpClient;
    public static String stunIp;
    public static String altStunIp;
    /**
     * Base64 of the constructor's token, encoded with NO_WRAP so no newline ends up inside the
     * "Basic" authorization header.
     */
    public String basicAuth;
    /**
     * The two OAuth-style tokens are mirrored in the "Backend" preferences under access_token and
     * refresh_token by saveTokens and clearTokens; sessionToken below lives only in memory and is
     * set through setSessionToken.
     */
    public String accessToken;
    public String refreshToken;
    public String sessionToken;
    /**
     * When non-null, checkAppVersion skips the network and runs its callback at once; it is only
     * assigned through setVersionInfo.
     */
    public Map<String, Object> versionInfo;
    /** host[:port] of the local stand-in servers (stubs/server), from the system property dice.server; unset keeps the code's hosts. */
    public static final String localServer = System.getProperty("dice.server");

    /**
     * Does nothing without a live instance. The per-user preferences file is cleared before
     * User2.instance is replaced, since its name comes from the old user's userId; then the "User"
     * file, then a blank User2, then the tokens. Cookies, preference flags and conflictedAccounts
     * survive.
     */
    public static void resetSession() {
        if (Backend.instance != null) {
            DbManager.release();
            Context context = App.context;
            if (context != null) {
                User2 user2 = User2.instance;
                if (user2 != null) {
                    // The file is named after the user id, so a user with id "42" has a private
                    // file called "42" that is emptied here.
                    SharedPreferences pref = context.getSharedPreferences(user2.userId, Context.MODE_PRIVATE);
                    pref.edit().clear().apply();
                }
                SharedPreferences preferences = context.getSharedPreferences("User", Context.MODE_PRIVATE);
                preferences.edit().clear().apply();
            }

            User2.account = null;
            User2.shouldRate = null;
            User2.instance = new User2();
            // clearTokens removes only the two token keys from the "Backend" file; profile flags
            // written by setPreferenceFlag stay in place.
            Backend.instance.clearTokens();
            Backend.instance.loggedIn = false;
        }
    }

    /**
     * The argument is stored as the key; submitPremiumPurchase looks entries up by its accountId
     * argument, so callers must pass that same id for the mark to take effect.
     */
    public static void markConflictedAccount(String msg) {
        conflictedAccounts.put(msg, true);
    }

    /**
     * Drops the user object and the singleton but leaves tokens, preferences and cookies
     * untouched, unlike resetSession, so a later initialize reloads the stored tokens.
     * Synchronized on the class, the same monitor isLoggedIn uses.
     */
    public static synchronized void destroy() {
        if (Backend.instance != null) {
            if (User2.instance != null) {
                User2.instance = null;
            }
            Logger.d("User", "destroyed");

            instance = null;
        }
    }

    /**
     * Replaces any existing instance without calling destroy; User2 is created first so the new
     * Backend and any request it starts find a user object. authToken becomes the basic-auth
     * credentials.
     */
    public static void initialize(Context context, String authToken) {
        User2.instance = new User2();
        instance = new Backend(context, authToken);
    }

    /**
     * Has no body; calling it, as warmUp does, is enough to make the JVM initialize the class,
     * which runs the static initializers such as userAgent and localServer.
     */
    public static void noOp() {
    }

    /** Sends a request to the local stand-in servers: same path and query on http://host:port (port 8080 by default). */
    public static Response toLocalServer(okhttp3.Interceptor.Chain chain) throws java.io.IOException {
        // "devhost:9000" gives host devhost and port 9000; "devhost" alone gives port 8080. Only
        // scheme, host and port change, so path, query, headers and body are forwarded as they
        // are.
        String[] server = localServer.split(":");
        Request request = chain.request();
        // Registered after AuthInterceptor in the constructor, and OkHttp runs application
        // interceptors in the order they were added, so the rewrite sees each request after that
        // interceptor has handled it.
        return chain.proceed(request.newBuilder().url(request.url().newBuilder().scheme("http").host(server[0])
                .port(server.length > 1 ? Integer.parseInt(server[1]) : 8080).build()).build());
    }
    
    /**
     * Created before the try block so mainHandler exists even if setup below is cut short. The
     * token fields are loaded before the client is built, so the first request already carries the
     * stored tokens.
     */
    public Backend(Context context, String token) {
        mainHandler = new Handler(Looper.getMainLooper());
        try {
            this.context = context;
            this.loggedIn = false;
            accessToken = context.getSharedPreferences("Backend", Context.MODE_PRIVATE).getString("access_token", null);
            refreshToken = context.getSharedPreferences("Backend", Context.MODE_PRIVATE).getString("refresh_token", null);
            Logger.d("Backend", "Backend created hasAccessToken=" + (accessToken != null) + " hasRefreshToken=" + (refreshToken != null));
            AuthInterceptor interceptor = new AuthInterceptor(this);
            // This is the only call that declares UnsupportedEncodingException; if the catch ran,
            // the remaining setup would be skipped and httpClient would stay unset.
            basicAuth = Base64.encodeToString(token.getBytes("UTF-8"), Base64.NO_WRAP);
            // Cookies are persisted in shared preferences, so they outlive process restarts and
            // are not touched by resetSession.
            PersistentCookieJar cookieJar = new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(context));
            // 16 MiB disk cache named "diceCache" under the app cache directory;
            // checkProfileUpdate reads it with FORCE_CACHE and cancelAll empties it.
            Cache cache = new Cache(new File(context.getCacheDir(), "diceCache"), 16 * 1024 * 1024);
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.addInterceptor(interceptor);
            // The local redirect is added only when the dice.server property was set at class load
            // time.
            if (localServer != null) builder.addInterceptor(Backend::toLocalServer);
            // Keeps at most two idle connections, each for up to five minutes.
            builder.connectionPool(new ConnectionPool(2, 5L, TimeUnit.MINUTES));
            builder.cache(cache);
            builder.cookieJar(cookieJar);
            // The same 15-second limit applies separately to connecting, writing and each read.
            builder.connectTimeout(15L, TimeUnit.SECONDS);
            builder.writeTimeout(15L, TimeUnit.SECONDS);
            builder.readTimeout(15L, TimeUnit.SECONDS);
            httpClient = builder.build();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the body if there is one, then posts the fixed DATA_EXCEPTION result; the exception
     * itself is only logged. Many request methods call it with a null response to reject bad
     * preconditions before anything is sent.
     */
    public final void respondException(final Response response, final Callback<Result> callback, Exception e) {
        Logger.d("Backend", "respondException: " + e);
        if (response != null) {
            try {
                response.body().close();
            } catch (Exception e2) {
                Logger.d("Backend", "close failed " + e2.toString());
            }
        }
        if (callback != null) {
            mainHandler.post(new Runnable() {
                public void run() {
                    callback.onData(Result.DATA_EXCEPTION);
                }
            });
        }
    }

    /**
     * A 204 becomes "not_found" without touching the body; otherwise the body's "emsg" string is
     * returned, so {"emsg":"expired"} gives "expired". Any failure reading or parsing gives
     * "unknown". The body is consumed but not closed here.
     */
    public final String parseErrorMessage(Response response) {
        String msg;
        if (response.code() == 204) {
            msg = "not_found";
        } else {
            try {
                msg = new JSONObject(response.body().string()).getString("emsg");
            } catch (Exception e) {
                e.printStackTrace();
                msg = "unknown";
            }
        }
        return msg;
    }

    /**
     * Maps codes to messages like parseErrorMessage, and also updates User2. If an update throws
     * after emsg was read, the catch replaces msg with "unknown", so callers can lose the real
     * message.
     */
    public final String processErrorResponse(Response response) {
        String msg;
        if (response.code() == 204) {
            msg = "not_found";
        } else {
            try {
                JSONObject json = new JSONObject(response.body().string());
                msg = json.getString("emsg");
                // deleted_user and blocked_user bookkeeping only applies while logged in;
                // suspended_user below is handled even when logged out.
                if (this.loggedIn) {
                    if (msg.equals("deleted_user")) {
                        if (json.has("uid")) {
                            User2 user = User2.instance;
                            if (user != null) {
                                String uid = json.getString("uid");
                                if (uid != null) {
                                    // deletePhoto checks markedIds and answers "deleted_user" for
                                    // these ids without another request.
                                    user.markedIds.put(uid, true);
                                }
                            }
                        }
                    } else if (msg.equals("blocked_user") && json.has("uid")) {
                        User2 user = User2.instance;
                        if (user != null) {
                            user.markSeen(json.getString("uid"));
                        }
                    }
                }

                if (msg.equals("suspended_user") && json.has("ts_reactivate")) {
                    User2 user = User2.instance;
                    if (user != null) {
                        // ts_reactivate is read as epoch milliseconds and stored in lastLoginTime
                        // on the current user.
                        user.lastLoginTime = new Date(json.getLong("ts_reactivate"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                msg = "unknown";
            }
        }
        return msg;
    }

    /**
     * Closes the body first; headers are already in memory, so Last-Modified can still be read
     * afterwards. The header date is copied into result.date only when both the response and the
     * result exist, and an unparseable date leaves result.date unchanged. A null result is posted
     * as it is.
     */
    public final void finishResponse(final Response response, final Callback<Result> callback, final Result result) {
        if (response != null) {
            try {
                response.body().close();
            } catch (Exception e2) {
                Logger.d("Backend", "close failed");
            }
        }
        if (callback != null) {
            if (response != null && result != null) {
                String date = response.header("Last-Modified");
                if (date == null) {
                    date = null;
                }
                if (date != null) {
                    try {
                        // finishResponse runs on OkHttp's dispatcher threads, possibly several at
                        // once, and sharing the formatter unsynchronized could corrupt its state.
                        synchronized (httpDateFormat) {
                            result.date = httpDateFormat.parse(date);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
            mainHandler.post(new Runnable() {
                public void run() {
                    callback.onData(result);
                }
            });
        }
    }

    /**
     * Posts an ERROR_CODE result carrying msg; local checks such as "account_conflict" and
     * "deleted_user" reach it with a null response, so nothing is closed in that case.
     */
    public final void respondErrorCode(final Response response, final String msg, final Callback<Result> callback) {
        Logger.d("Backend", "handleResponseError " + msg);
        if (callback != null) {
            mainHandler.post(new Runnable() {
                public void run() {
                    callback.onData(new Result(Result.ERROR_CODE, msg));
                }
            });
        }
        if (response != null) {
            try {
                response.body().close();
            } catch (Exception exc) {
                Logger.d("Backend", "close failed");
            }
        }
    }

    /**
     * Only code 200 counts as success: it returns false and leaves the body open for the caller to
     * read. Any other code, 204 included, returns true with the body closed, and the caller should
     * stop there.
     */
    public final boolean handleErrorResponse(Response response, Callback<Result> callback) {
        if (response.code() == 200) {
            return false;
        }
        // The message, and so every User2 side effect of processErrorResponse, is produced only
        // when there is a callback; without one the error body is just closed.
        if (callback != null) {
            // The body is read here on the calling thread before posting, so the main-thread
            // runnable only captures the finished string.
            String errorMessage = processErrorResponse(response);
            Logger.d("Backend", "handleResponseError " + errorMessage);
            mainHandler.post(new Runnable() {
                public void run() {
                    callback.onData(new Result(Result.SERVER_ERROR, errorMessage));
                }
            });
        }
        try {
            response.body().close();
        } catch (Exception exc) {
            Logger.d("Backend", "close failed");
        }
        return true;
    }

    /**
     * The exception is ignored; the callback only receives the fixed REQUEST_FAIL result.
     */
    public final void postRequestFail(final Exception exception, final Callback<Result> callback) {
        if (callback != null) {
            mainHandler.post(new Runnable() {
                public void run() {
                    callback.onData(Result.REQUEST_FAIL);
                }
            });
        }
    }

    /**
     * Authenticates with the basic client credentials rather than a bearer token and posts a
     * refresh_token grant built from the current refreshToken field.
     */
    public final Request buildRefreshRequest() {
        RequestBody body = RequestBody.create(formMediaType, "grant_type=refresh_token&refresh_token=" + this.refreshToken);
        Request.Builder request = new Request.Builder();
        request.url(String.format("%s/auth/refresh", "https://app.chatapp.example"));
        request.method("POST", body);
        request.addHeader("authorization", "Basic " + this.basicAuth);
        request.addHeader("accept", "application/vnd.chatvendor-v8+json");
        request.addHeader("user-agent", userAgent);
        return request.build();
    }

    /**
     * The in-memory tokens become null at once, while apply writes the preference removal in the
     * background.
     */
    public final void clearTokens() {
        SharedPreferences.Editor editor = this.context.getSharedPreferences("Backend", Context.MODE_PRIVATE).edit();
        editor.remove("access_token");
        editor.remove("refresh_token");
        editor.apply();
        this.accessToken = null;
        this.refreshToken = null;
    }

    /**
     * Each non-null argument replaces its token in memory and in preferences, and a null one keeps
     * the old value: saveTokens("a", null) updates only the access token. Both null means no write
     * at all.
     */
    public final void saveTokens(String token, String refreshToken) {
        if (!(token == null && refreshToken == null)) {
            SharedPreferences.Editor editor = this.context.getSharedPreferences("Backend", Context.MODE_PRIVATE).edit();
            if (token != null) {
                editor.putString("access_token", token);
                this.accessToken = token;
            }
            if (refreshToken != null) {
                editor.putString("refresh_token", refreshToken);
                this.refreshToken = refreshToken;
            }
            editor.apply();
        }
    }

    /**
     * With both tokens stored it sends a bearer GET to the sign-in path to reuse the session; if
     * either is missing it posts a password grant with the user's loginId and sessionToken under
     * basic auth. With no tokens and no User2 it returns null.
     */
    public final Request buildAuthRequest() {
        Request.Builder builder = null;
        String url = String.format("%s/auth/signIn", "https://app.chatapp.example");
        if (this.accessToken != null && this.refreshToken != null) {
            builder = new Request.Builder();
            builder.url(url);
            builder.get();
            builder.addHeader("authorization", "Bearer " + this.accessToken);
            builder.addHeader("accept", "application/vnd.chatvendor-v8+json");
            builder.addHeader("user-agent", userAgent);
        } else {
            User2 user2 = User2.instance;
            if (user2 != null) {
                String body = "grant_type=password&username=" + formEncode(user2.loginId) + "&password=" + formEncode(user2.sessionToken);
                // Mb accounts get the extra form field account=mb appended to the same grant body.
                if (User2.isMbAccount()) {
                    body = body + "&account=mb";
                }
                builder = new Request.Builder();
                builder.url(url);
                builder.method("POST", RequestBody.create(formMediaType, body));
                builder.addHeader("authorization", "Basic " + this.basicAuth);
                builder.addHeader("accept", "application/vnd.chatvendor-v8+json");
                builder.addHeader("user-agent", userAgent);
            }
        }
        return builder != null ? builder.build() : null;
    }

    /**
     * Form-encodes in UTF-8, so "a b&c" becomes "a+b%26c"; String.valueOf turns null into the text
     * "null" first. UTF-8 is supported on every Java platform, so the fallback branch is not
     * reached in practice.
     */
    private static String formEncode(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    /**
     * Only the response cache is emptied; calls already queued or running are left alone.
     * Failures, such as a client without a cache, are printed and swallowed.
     */
    public void cancelAll() {
        try {
            httpClient.cache().evictAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The method already holds the class monitor, and the inner block takes the same monitor
     * again. Returns false when there is no instance.
     */
    public static synchronized boolean isLoggedIn() {
        boolean z = false;
        synchronized (Backend.class) {
            if (instance != null) {
                z = instance.loggedIn;
            }
        }
        return z;
    }

    /**
     * Builds a plain http URL with the path appended unescaped, so "terms" ends in
     * "/mobile/terms".
     */
    public static String buildMobileUrl(String path) {
        return String.format("%s/mobile/%s", "http://www.chatapp.example", path);
    }

    /**
     * Flags share the "Backend" preferences file with the tokens; fetchProfile uses full profile
     * URLs as keys, which checkProfileUpdate later reads.
     */
    public synchronized void setPreferenceFlag(String key) {
        this.context.getSharedPreferences("Backend", Context.MODE_PRIVATE).edit().putBoolean(key, true).apply();
    }

    public synchronized boolean getPreferenceFlag(String key) {
        return this.context.getSharedPreferences("Backend", Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public synchronized void removePreference(String key) {
        this.context.getSharedPreferences("Backend", Context.MODE_PRIVATE).edit().remove(key).apply();
    }

    /**
     * Only set through setSessionToken and never persisted, so it starts out null after each
     * initialize.
     */
    public synchronized String getSessionToken() {
        return this.sessionToken;
    }

    /**
     * SignInCallback wraps the UI callback and the current user. With cached versionInfo that
     * wrapper runs at once on the calling thread with null; otherwise the version file is fetched
     * with FORCE_NETWORK, bypassing the disk cache, and VersionCallback receives the wrapper. No
     * authorization header is set here.
     */
    public void checkAppVersion(final Callback<Result> callback) {
        User2 user = User2.instance;
        SignInCallback versionCheckCallback = new SignInCallback(this, callback, user);

        if (this.versionInfo != null) {
            versionCheckCallback.onData(null);
            return;
        }
        String url = String.format("%s/app/versions.json", "https://cdn.chatapp.example");
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.get();
        builder.cacheControl(CacheControl.FORCE_NETWORK);
        builder.addHeader("accept", "application/vnd.chatvendor-v8+json");
        builder.addHeader("user-agent", userAgent);
        httpClient.newCall(builder.build()).enqueue(new VersionCallback(this, versionCheckCallback));
    }

    /**
     * Sends nothing unless the user has both a loginId and a sessionToken; these go form-encoded
     * in the query string, under basic auth. NullCallback gets no UI callback, so the caller hears
     * nothing back.
     */
    public void fetchPendingPhoto(String photoId) {
        User2 user = User2.instance;
        if (user != null && user.loginId != null && user.sessionToken != null) {
            String url = String.format("%s/photo/signed/pending/%s?lid=%s&password=%s", "https://app.chatapp.example", photoId, formEncode(user.loginId), formEncode(user.sessionToken));
            Request.Builder builder = new Request.Builder();
            builder.url(url);
            builder.get();
            builder.addHeader("authorization", "Basic " + this.basicAuth);
            builder.addHeader("accept", "application/vnd.chatvendor-v8+json");
            builder.addHeader("user-agent", userAgent);
            this.httpClient.newCall(builder.build()).enqueue(new NullCallback(this));
        }
    }

    /**
     * The user captured here is handed to ProfileCallback, so the response is applied to the user
     * object current at request time.
     */
    public void fetchSignedPhoto(String photoId, final Callback<Result> beforeCallback) {
        final User2 user = User2.instance;
        if (user == null) {
            respondException(null, beforeCallback, new Exception("data_exception"));
            return;
        }
        String url = String.format("%s/photo/signed/photo/%s", "https://app.chatapp.example", photoId);
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.get();
        builder.addHeader("authorization", "Bearer " + this.accessToken);
        builder.addHeader("accept", "application/vnd.chatvendor-v8+json");
        builder.addHeader("user-agent", userAgent);
        this.httpClient.newCall(builder.build()).enqueue(new ProfileCallback(this, beforeCallback, user));
    }

    public void fetchCloverTransactions(final Callback<Result> beforeCallback) {
        final User2 user = User2.instance;
        if (user == null) {
            respondException(null, beforeCallback, new Exception("data_exception"));
            return;
        }
        String url = String.format("%s/transaction/clover", "https://app.chatapp.example");
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.get();
        builder.addHeader("authorization", "Bearer " + this.accessToken);
        builder.addHeader("accept", "application/vnd.chatvendor-v8+json");
        builder.addHeader("user-agent", userAgent);
        this.httpClient.newCall(builder.build()).enqueue(new CloverUpdateCallback(this, beforeCallback));
    }

    /**
     * Sends {"receipt":{"data":signedPayload,"signature":signature}}; unlike most methods here it
     * does not require a User2.
     */
    public void submitCloverPurchase(String signedPayload, String signature, final Callback<Result> beforeCallback) {
        Map data = new HashMap();
        Map receipt = new HashMap();
        receipt.put("data", signedPayload);
        receipt.put("signature", signature);
        data.put("receipt", receipt);
        String v = new JSONObject(data).toString();
        RequestBody body = RequestBody.create(jsonMediaType, v);
        Request.Builder builder = new Request.Builder();
        builder.url(String.format("%s/transaction/clover/purchase/google", "https://app.chatapp.example"));
        builder.method("POST", body);
        builder.addHeader("authorization", "Bearer " + this.accessToken);
        builder.addHeader("accept", "application/vnd.chatvendor-v8+json");
        builder.addHeader("user-agent", userAgent);
        this.httpClient.newCall(builder.build()).enqueue(new CloverRefreshCallback(this, beforeCallback));
    }

    /**
     * The group lookup is only a precondition: a peer with no entry in user.groups is rejected
     * with a data exception, and only the peer id is sent.
     */
    public void startCall(String peerId, final Callback<Result> beforeCallback) {
        final User2 user = User2.instance;
        if (user == null) {
            respondException(null, beforeCallback, new Exception("data_exception"));
            return;
        }
        final ChatGroup chatGroup = user.groups.get(peerId);
        if (chatGroup == null) {
            respondException(null, beforeCallback, new Exception("invalid request: group not found"));
            return;
        }
        Map data = new HashMap();
        data.put("uid", peerId);
        String v = new JSONObject(data).toString();
        RequestBody body = RequestBody.create(jsonMediaType, v);
        Request.Builder builder = new Request.Builder();
        builder.url(String.format("%s/call", "https://app.chatapp.example"));
        builder.method("POST", body);
        builder.addHeader("authorization", "Bearer " + this.accessToken);
        builder.addHeader("accept", "application/vnd.chatvendor-v8+json");
        builder.addHeader("user-agent", userAgent);
        this.httpClient.newCall(builder.build()).enqueue(new SimpleResponseCallback(this, beforeCallback));
    }

    /**
     * Only uid and the ciphertext reason go in this JSON request; the image bytes are handed to
     * UploadCallback along with the UI callback.
     */
    public void reportUserImage(String peerId, String ciphertext, byte[] image, final Callback<Result> beforeCallback) {
        User2 user = User2.instance;
        if (user == null) {
            respondException(null, beforeCallback, new Exception("data_exception"));
            return;
        }
        Map data = new HashMap();
        data.put("uid", peerId);
        data.put("reason", ciphertext);
        String v = new JSONObject(data).toString();
        RequestBody body = RequestBody.create(jsonMediaType, v);
        Request.Builder builder = new Request.Builder();
        builder.url(String.format("%s/user/report/image/", "https://app.chatapp.example"));
        builder.method("POST", body);
        builder.addHeader("authorization", "Bearer " + this.accessToken);
        builder.addHeader("accept", "application/vnd.chatvendor-v8+json");
        builder.addHeader("user-agent", userAgent);
        this.httpClient.newCall(builder.build()).enqueue(new UploadCallback(Backend.this, beforeCallback, image));
    }

    /**
     * A marked account is rejected with "account_conflict" before any network use; a null
     * accountId skips the check. The account id itself is not sent, and the body matches
     * submitCloverPurchase's receipt shape.
     */
    public void submitPremiumPurchase(String accountId, String signedPayload, String signature, final Callback<Result> beforeCallback) {
        if (accountId != null && conflictedAccounts.get(accountId) != null) {
            respondErrorCode(null, "account_conflict", beforeCallback);
            return;
        }
        Map data = new HashMap();
        Map receipt = new HashMap();
        receipt.put("data", signedPayload);
        receipt.put("signature", signature);
        data.put("receipt", receipt);
        String v = new JSONObject(data).toString();
        RequestBody body = RequestBody.create(jsonMediaType, v);
        Request.Builder builder = new Request.Builder();
        builder.url(String.format("%s/transaction/premium/purchase/google", "https://app.chatapp.example"));
        builder.method("POST", body);
        builder.addHeader("authorization", "Bearer " + this.accessToken);
        builder.addHeader("accept", "application/vnd.chatvendor-v8+json");
        builder.addHeader("user-agent", userAgent);
        this.httpClient.newCall(builder.build()).enqueue(new PremiumStatusCallback(this, beforeCallback));
    }

    public void refreshSession(final Callback<Result> beforeCallback) {
        String url = String.format("%s/auth/refresh/session", "https://app.chatapp.example");
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.get();
        builder.addHeader("authorization", "Bearer " + this.accessToken);
        builder.addHeader("accept", "application/vnd.chatvendor-v8+json");
        builder.addHeader("user-agent", userAgent);
        this.httpClient.newCall(builder.build()).enqueue(new SessionTokenCallback(this, beforeCallback));
    }

    public void grantMessageAccess(String userId, final Callback<Result> beforeCallback) {
        Map data = new HashMap();
        data.put("uid", userId);
        // msg_type is fixed at 6 for this request, unlike sendMessage's 2 and sendCallMessage's
        // caller-chosen value.
        data.put("msg_type", 6);
        String v = new JSONObject(data).toString();
        RequestBody body = RequestBody.create(jsonMediaType, v);
        Request.Builder builder = new Request.Builder();
        builder.url(String.format("%s/message/acl/grant", "https://app.chatapp.example"));
        builder.method("POST", body);
        builder.addHeader("authorization", "Bearer " + this.accessToken);
        builder.addHeader("accept", "application/vnd.chatvendor-v8+json");
        builder.addHeader("user-agent", userAgent);
        this.httpClient.newCall(builder.build()).enqueue(new ClockSyncCallback(this, beforeCallback));
    }

    /**
     * Requests the first page (no before or after cursor); GroupListCallback serves as the UI
     * callback that GroupCallback later receives.
     */
    public void fetchGroups() {
        User2 user2 = User2.instance;
        if (user2 != null) {
            fetchGroupList(null, null, new GroupListCallback(this, user2));
        }
    }

    public void fetchGroup(String peerId, final Callback<Result> beforeCallback) {
        User2 user = User2.instance;
        if (user == null) {
            respondException(null, beforeCallback, new Exception("data_exception"));
            return;
        }
        // peerId is placed into the query unescaped, so it must already be URL-safe.
        String url = String.format("%s/group/?uid=%s", "https://app.chatapp.example", peerId);
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.get();
        builder.addHeader("authorization", "Bearer " + this.accessToken);
        builder.addHeader("accept", "application/vnd.chatvendor-v8+json");
        builder.addHeader("user-agent", userAgent);
        this.httpClient.newCall(builder.build()).enqueue(new GroupInfoCallback(this, beforeCallback, user));
    }

    /**
     * Ids recorded in markedIds by a deleted_user error are answered with "deleted_user" without a
     * request. Otherwise the group, which may be null, goes to checkProfileUpdate with
     * ProfileFetcher as the answer; fetchUserProfile and fetchMessages(String, Callback) both
     * route here.
     */
    public void deletePhoto(String photoId, Callback<Result> beforeCallback) {
        final User2 user = User2.instance;
        if (user == null) {
            respondException(null, beforeCallback, new Exception("data_exception"));
            return;
        }
        Map<String, Boolean> markedIds = user.markedIds;
        if (markedIds != null && markedIds.get(photoId) != null) {
            respondErrorCode(null, "deleted_user", beforeCallback);
            return;
        }
        ChatGroup hVar = user.groups.get(photoId);
        checkProfileUpdate(hVar, new ProfileFetcher(this, photoId, beforeCallback, hVar, user));
    }

    /**
     * A null group answers true at once on the calling thread. Otherwise the request uses
     * FORCE_CACHE, so OkHttp never touches the network and answers from the disk cache, or with a
     * 504 when nothing is cached.
     */
    public void checkProfileUpdate(ChatGroup group, ExistsCallback callback) {
        Boolean exists = true;
        if (group == null) {
            if (callback != null) {
                callback.callback(exists);
            }
            return;
        }
        // The same string is the flag key that fetchProfile writes, so the two methods must format
        // the URL identically.
        String url = String.format("%s/profile/%s", "https://app.chatapp.example", group.getPeerId());
        // A flagged profile URL is answered without a network request
        if (getPreferenceFlag(url)) {
            if (callback != null) {
                callback.callback(exists);
            }
            return;
        }
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.get();
        builder.cacheControl(CacheControl.FORCE_CACHE);
        builder.addHeader("accept", "application/vnd.chatvendor-v8+json");
        builder.addHeader("user-agent", userAgent);
        this.httpClient.newCall(builder.build()).enqueue(new FriendRefreshCallback(this, url, callback));
    }

    public void fetchGender(final Callback<Result> beforeCallback) {
        String url = String.format("%s/user/gender/", "https://app.chatapp.example");
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.get();
        builder.addHeader("authorization", "Bearer " + this.accessToken);
        builder.addHeader("accept", "application/vnd.chatvendor-v8+json");
        builder.addHeader("user-agent", userAgent);
        this.httpClient.newCall(builder.build()).enqueue(new GenderCallback(this, beforeCallback));
    }

    /**
     * Posts to the block path. A user id the current user already has marked is answered with a
     * null result and nothing is sent; blockUser(String, Callback) routes here.
     */
    public void reportUser(String userId, final Callback<Result> beforeCallback) {
        final User2 user = User2.instance;
        if (user == null) {
            respondException(null, beforeCallback, new Exception("data_exception"));
            return;
        }
        if (user.isMarked(userId)) {
            finishResponse(null, beforeCallback, null);
            return;
        }
        Map data = new HashMap();
        data.put("uid", userId);
        String v = new JSONObject(data).toString();
        RequestBody body = RequestBody.create(jsonMediaType, v);
        Request.Builder builder = new Request.Builder();
        builder.url(String.format("%s/user/block", "https://app.chatapp.example"));
        builder.method("POST", body);
        builder.addHeader("authorization", "Bearer " + this.accessToken);
        builder.addHeader("accept", "application/vnd.chatvendor-v8+json");
        builder.addHeader("user-agent", userAgent);
        this.httpClient.newCall(builder.build()).enqueue(new SyncCallback(this, beforeCallback, userId, user));
    }

    /**
     * Posts uid and reason to the report path. Ids already in user.readIds are answered with a
     * null result and nothing is sent; reportUser(String, String, Callback) routes here.
     */
    public void blockUser(String peer, String reason, Callback<Result> callback) {
        User2 user = User2.instance;
        if (user == null) {
            respondException(null, callback, new Exception("data_exception"));
            return;
        }
        Map<String, Boolean> reportedIds = user.readIds;
        if (reportedIds != null && reportedIds.get(peer) != null) {
            finishResponse(null, callback, null);
        } else {
            Map data = new HashMap();
            data.put("uid", peer);
            data.put("reason", reason);
            String v = new JSONObject(data).toString();
            RequestBody body = RequestBody.create(jsonMediaType, v);
            Request.Builder builder = new Request.Builder();
            builder.url(String.format("%s/user/report", "https://app.chatapp.example"));
            builder.method("POST", body);
            builder.addHeader("authorization", "Bearer " + this.accessToken);
            builder.addHeader("accept", "application/vnd.chatvendor-v8+json");
            builder.addHeader("user-agent", userAgent);
            this.httpClient.newCall(builder.build()).enqueue(new MarkReadCallback(this, callback, user, peer));
        }
    }

    /**
     * Sends a DELETE on the photo path named by peerId; ContentCallback receives the current user
     * along with the UI callback.
     */
    public void deleteMessages(String peerId, Callback<Result> beforeCallback) {
        final User2 user = User2.instance;
        if (user == null) {
            respondException(null, beforeCallback, new Exception("data_exception"));
            return;
        }
        Request.Builder builder = new Request.Builder();
        builder.url(String.format("%s/photo/%s", "https://app.chatapp.example", peerId));
        builder.delete();
        builder.addHeader("authorization", "Bearer " + this.accessToken);
        builder.addHeader("accept", "application/vnd.chatvendor-v8+json");
        builder.addHeader("user-agent", userAgent);
        this.httpClient.newCall(builder.build()).enqueue(new ContentCallback(this, beforeCallback, user));
    }

    /**
     * The local message count is zeroed before the request and stays zero whatever the server
     * answers; ConfigCallback gets no UI callback, so no caller is told the outcome.
     */
    public void deleteGroup(final ChatGroup group) {
        group.msgCount = 0;
        Map data = new HashMap();
        data.put("uid", group.getPeerId());
        String v = new JSONObject(data).toString();
        RequestBody body = RequestBody.create(jsonMediaType, v);
        Request.Builder builder = new Request.Builder();
        builder.url(String.format("%s/group/reset", "https://app.chatapp.example"));
        builder.method("POST", body);
        builder.addHeader("authorization", "Bearer " + this.accessToken);
        builder.addHeader("accept", "application/vnd.chatvendor-v8+json");
        builder.addHeader("user-agent", userAgent);
        this.httpClient.newCall(builder.build()).enqueue(new ConfigCallback(this));
    }

    /**
     * An empty map sends nothing and never calls the callback, so callers that wait for an answer
     * must not pass one.
     */
    public void updateUser(Map<String, Object> data, final Callback<Result> beforeCallback) {
        if (data.size() > 0) {
            String v = new JSONObject(data).toString();
            RequestBody body = RequestBody.create(jsonMediaType, v);
            Request.Builder builder = new Request.Builder();
            builder.url(String.format("%s/user", "https://app.chatapp.example"));
            builder.method("PUT", body);
            builder.addHeader("authorization", "Bearer " + this.accessToken);
            builder.addHeader("accept", "application/vnd.chatvendor-v8+json");
            builder.addHeader("user-agent", userAgent);
            this.httpClient.newCall(builder.build()).enqueue(new ResponseCallback2(this, beforeCallback));
        }
    }

    /**
     * before takes priority: before=1500 gives "?before=1500" even if after is also set.
     * FORCE_NETWORK keeps the list from being served by the disk cache.
     */
    public void fetchGroupList(Long before, Long after, final Callback<Result> beforeCallback) {
        String url = String.format("%s/group/query/", "https://app.chatapp.example");
        if (before != null) {
            url += String.format(Locale.US, "?before=%d", before);
        } else if (after != null) {
            url += String.format(Locale.US, "?after=%d", after);
        }
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.get();
        builder.addHeader("authorization", "Bearer " + this.accessToken);
        builder.addHeader("accept", "application/vnd.chatvendor-v8+json");
        builder.addHeader("user-agent", userAgent);
        builder.cacheControl(CacheControl.FORCE_NETWORK);
        this.httpClient.newCall(builder.build()).enqueue(new GroupCallback(this, beforeCallback));
    }

    /**
     * Sent with basic auth because no tokens exist yet. birthday goes as epoch milliseconds,
     * account defaults to "fb" when User2.account is null, and country is sent only when exactly
     * two characters long, so "US" is kept and "USA" dropped.
     */
    public void signUp(String country, final Callback<Result> beforeCallback) {
        User2 user2 = User2.instance;
        Map data = new HashMap();
        data.put("lid", user2.loginId);
        data.put("password", user2.sessionToken);
        data.put("name", user2.name);
        data.put("birthday", user2.birthday.getTime());
        data.put("gender", user2.gender);
        data.put("os", "aos");
        String account = User2.account;
        data.put("account", account == null ? "fb" : account);
        String email = user2.email;
        if (email != null) {
            data.put("email", email);
        }
        if (country != null && country.length() == 2) {
            data.put("country", country);
        }
        String v = new JSONObject(data).toString();
        RequestBody body = RequestBody.create(jsonMediaType, v);
        Request.Builder builder = new Request.Builder();
        builder.url(String.format("%s/user/signUp", "https://app.chatapp.example"));
        builder.method("POST", body);
        builder.addHeader("authorization", "Basic " + this.basicAuth);
        builder.addHeader("accept", "application/vnd.chatvendor-v8+json");
        builder.addHeader("user-agent", userAgent);
        this.httpClient.newCall(builder.build()).enqueue(new UploadUrlCallback(this, beforeCallback, user2));
    }

    /**
     * When logged in, the flag is cleared on the singleton before the token check, so missing
     * tokens still leave the app logged out and answer with a data exception. When logged out the
     * callback gets a null result. Tokens are not cleared here.
     */
    public void signOut(final Callback<Result> callback) {
        if (isLoggedIn()) {
            if (instance != null) {
                instance.loggedIn = false;
            }
            if (this.accessToken == null || this.refreshToken == null) {
                respondException(null, callback, new Exception("null tokens"));
                return;
            }
            Map data = new HashMap();
            data.put("access_token", this.accessToken);
            data.put("refresh_token", this.refreshToken);
            String v = new JSONObject(data).toString();
            RequestBody body = RequestBody.create(jsonMediaType, v);
            Request.Builder builder = new Request.Builder();
            builder.url(String.format("%s/auth/signOut", "https://app.chatapp.example"));
            builder.method("POST", body);
            builder.addHeader("authorization", "Basic " + this.basicAuth);
            builder.addHeader("accept", "application/vnd.chatvendor-v8+json");
            builder.addHeader("user-agent", userAgent);
            this.httpClient.newCall(builder.build()).enqueue(new ResponseCallback(this, callback));
            return;
        }
        finishResponse(null, callback, null);
    }

    /**
     * A null replaceId is rejected before any request; photoId and replaceId are placed into the
     * URL unescaped.
     */
    public void replaceProfilePhoto(String photoId, String replaceId, final Callback<Result> beforeCallback) {
        if (replaceId == null) {
            respondException(null, beforeCallback, new Exception("data_exception"));
            return;
        }
        String url = String.format("%s/photo/signed/profile/%s?replace=%s", "https://app.chatapp.example", photoId, replaceId);
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.get();
        builder.addHeader("authorization", "Bearer " + this.accessToken);
        builder.addHeader("accept", "application/vnd.chatvendor-v8+json");
        builder.addHeader("user-agent", userAgent);
        this.httpClient.newCall(builder.build()).enqueue(new CurrentUserContentCallback(this, beforeCallback));
    }

    /**
     * Makes no request: it only flags the profile URL, so later checkProfileUpdate calls for this
     * peer answer true without a network or cache lookup.
     */
    public void fetchProfile(String peerId) {
        String url = String.format("%s/profile/%s", "https://app.chatapp.example", peerId);
        setPreferenceFlag(url);
    }

    public void grantPlus(int access, String peerId, Callback<Result> beforeCallback) {
        User2 user = User2.instance;
        if (user == null) {
            respondException(null, beforeCallback, new Exception("data_exception"));
            return;
        }
        Map data = new HashMap();
        // The body carries only {"acl": access}; the id travels in the URL path.
        data.put("acl", access);
        String v = new JSONObject(data).toString();
        RequestBody body = RequestBody.create(jsonMediaType, v);
        Request.Builder builder = new Request.Builder();
        builder.url(String.format("%s/photo/acl/%s", "https://app.chatapp.example", peerId));
        builder.method("POST", body);
        builder.addHeader("authorization", "Bearer " + this.accessToken);
        builder.addHeader("accept", "application/vnd.chatvendor-v8+json");
        builder.addHeader("user-agent", userAgent);
        this.httpClient.newCall(builder.build()).enqueue(new ContentUpdateCallback(this, beforeCallback, user));
    }

    public void addPlus(int plus, String peerId, Callback<Result> beforeCallback) {
        Map data = new HashMap();
        data.put("plus", plus);
        data.put("uid", peerId);
        String v = new JSONObject(data).toString();
        RequestBody body = RequestBody.create(jsonMediaType, v);
        Request.Builder builder = new Request.Builder();
        builder.url(String.format("%s/user/plus", "https://app.chatapp.example"));
        builder.method("POST", body);
        builder.addHeader("authorization", "Bearer " + this.accessToken);
        builder.addHeader("accept", "application/vnd.chatvendor-v8+json");
        builder.addHeader("user-agent", userAgent);
        this.httpClient.newCall(builder.build()).enqueue(new LoggingCallback(this, beforeCallback));
    }

    /**
     * Runs the DELETE synchronously on the calling thread, so it must not run on the main thread,
     * where Android forbids network calls. Returns true on 200 or on an error that maps to
     * "not_found", a 204 included; any exception returns false.
     */
    public boolean submitPlusCheck(ChatGroup group) {
        Response response = null;
        String url = String.format("%s/group/%s", "https://app.chatapp.example", group.getPeerId());
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.delete();
        builder.addHeader("authorization", "Bearer " + this.accessToken);
        builder.addHeader("accept", "application/vnd.chatvendor-v8+json");
        builder.addHeader("user-agent", userAgent);
        boolean isDelete = false;
        try {
            response = this.httpClient.newCall(builder.build()).execute();
            if (response.code() == 200) {
                JSONObject json = new JSONObject(response.body().string());
                // If the 200 body fails to parse, the exception skips the assignment and the
                // method returns false even though the server accepted the delete.
                processResponseJson(json);
                isDelete = true;
            } else {
                String msg = processErrorResponse(response);
                if (msg != null && msg.equals("not_found")) {
                    isDelete = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (response != null) {
                try {
                    response.body().close();
                } catch (Exception exc) {
                    Logger.d("Backend", "close failed");
                }
            }
        }
        return isDelete;
    }

    /**
     * A "badge" value becomes the user's unread count and triggers a RefreshMessageCnt event on
     * the default EventBus; a missing key is only logged, and with no user the JSON is ignored.
     */
    public void processResponseJson(JSONObject json) {
        User2 user = User2.instance;
        if (user == null) {
            return;
        }
        try {
            if (json.has("badge")) {
                user.unread = json.getInt("badge");
                EventBus.getDefault().post(new Event.RefreshMessageCnt());
            } else {
                Logger.d("Backend", "updateBadge missing KEY_BADGE");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void likeProfile(String peerId, Callback<Result> callback) {
        User2 user2 = User2.instance;
        if (user2 == null || peerId == null) {
            respondException(null, callback, new Exception("data_exception"));
            return;
        }
        Map data = new HashMap();
        data.put("uid", peerId);
        String v = new JSONObject(data).toString();
        RequestBody body = RequestBody.create(jsonMediaType, v);
        Request.Builder builder = new Request.Builder();
        builder.url(String.format("%s/profile/like", "https://app.chatapp.example"));
        builder.method("POST", body);
        builder.addHeader("authorization", "Bearer " + this.accessToken);
        builder.addHeader("accept", "application/vnd.chatvendor-v8+json");
        builder.addHeader("user-agent", userAgent);
        // GroupMatchCallback gets the user and peer id so it can relate the answer to this
        // profile.
        this.httpClient.newCall(builder.build()).enqueue(new GroupMatchCallback(Backend.this, callback, user2, peerId));
    }

    /**
     * Posts uid and text to the group path; sendTextMessage routes here.
     */
    public void sendMessageOld(String message, String peerId, final Callback<Result> beforeCallback) {
        User2 user = User2.instance;
        if (user == null) {
            respondException(null, beforeCallback, new Exception("data_exception"));
            return;
        }
        Map data = new HashMap();
        data.put("uid", peerId);
        data.put("text", message);
        String v = new JSONObject(data).toString();
        RequestBody body = RequestBody.create(jsonMediaType, v);
        Request.Builder builder = new Request.Builder();
        builder.url(String.format("%s/group", "https://app.chatapp.example"));
        builder.method("POST", body);
        builder.addHeader("authorization", "Bearer " + this.accessToken);
        builder.addHeader("accept", "application/vnd.chatvendor-v8+json");
        builder.addHeader("user-agent", userAgent);
        this.httpClient.newCall(builder.build()).enqueue(new GroupJoinCallback(Backend.this, beforeCallback, user, peerId));
    }

    public void reorderPhotos(List<String> photoIds, Callback<Result> beforeCallback) {
        User2 user = User2.instance;
        if (user == null) {
            respondException(null, beforeCallback, new Exception("data_exception"));
            return;
        }
        Map data = new HashMap();
        // JSONArray keeps the list order, so the photos are sent in the order given.
        data.put("photos", new JSONArray(photoIds));
        String v = new JSONObject(data).toString();
        RequestBody body = RequestBody.create(jsonMediaType, v);
        Request.Builder builder = new Request.Builder();
        builder.url(String.format("%s/photo/reorder", "https://app.chatapp.example"));
        builder.method("POST", body);
        builder.addHeader("authorization", "Bearer " + this.accessToken);
        builder.addHeader("accept", "application/vnd.chatvendor-v8+json");
        builder.addHeader("user-agent", userAgent);
        this.httpClient.newCall(builder.build()).enqueue(new ContentSyncCallback(this, beforeCallback, user));
    }

    /**
     * Synchronous, so it must run off the main thread. On 200 the server's "ts" milliseconds
     * become the returned date and the group's updatedAt; any other code or an exception returns
     * null and leaves the group unchanged.
     */
    public Date sendMessage(ChatGroup group, String message, String peerId) {
        Date dateResult = null;
        // Messages over 1000 chars are cut to their first 1000: a 1500-char message sends chars 0
        // to 999.
        if (message.length() > 1000) {
            message = message.substring(0, 1000);
        }
        Map data = new HashMap();
        data.put("uid", peerId);
        data.put("msg_type", 2);
        data.put("text", message);
        String v = new JSONObject(data).toString();
        RequestBody body = RequestBody.create(jsonMediaType, v);
        Request.Builder builder = new Request.Builder();
        builder.url(String.format("%s/message", "https://app.chatapp.example"));
        builder.method("POST", body);
        builder.addHeader("authorization", "Bearer " + this.accessToken);
        builder.addHeader("accept", "application/vnd.chatvendor-v8+json");
        builder.addHeader("user-agent", userAgent);
        Response response = null;
        try {
            response = this.httpClient.newCall(builder.build()).execute();
            if (response.code() != 200) {
                // Called only for its side effects on User2; the error message itself is
                // discarded.
                processErrorResponse(response);
            } else {
                JSONObject json = new JSONObject(response.body().string());
                dateResult = new Date(json.getLong("ts"));
                group.updatedAt = dateResult;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (response != null) {
                try {
                    response.body().close();
                } catch (Exception exc) {
                    Logger.d("Backend", "close failed");
                }
            }
        }
        return dateResult;
    }

    public void sendCallMessage(ChatGroup group, int msgType, final Callback<Result> beforeCallback) {
        Map data = new HashMap();
        data.put("uid", group.getPeerId());
        data.put("msg_type", msgType);
        String v = new JSONObject(data).toString();
        RequestBody body = RequestBody.create(jsonMediaType, v);
        Request.Builder builder = new Request.Builder();
        builder.url(String.format("%s/message/call", "https://app.chatapp.example"));
        builder.method("POST", body);
        builder.addHeader("authorization", "Bearer " + this.accessToken);
        builder.addHeader("accept", "application/vnd.chatvendor-v8+json");
        builder.addHeader("user-agent", userAgent);
        this.httpClient.newCall(builder.build()).enqueue(new TimestampCallback(this, beforeCallback));
    }

    /**
     * No authorization, accept or user-agent header is set here; the bytes go as a raw
     * octet-stream PUT to the given URL through the shared client.
     */
    public void uploadBytes(String url, byte[] content, final Callback<Result> beforeCallback) {
        RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), content);
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.method("PUT", body);
        this.httpClient.newCall(builder.build()).enqueue(new ActionCallback(this, beforeCallback));
    }

    /**
     * Parameters are joined with "&": before=20 and an initTime of 1000 ms give
     * "?cursor=20&before=1000". Note that the before argument becomes cursor and initTime becomes
     * before.
     */
    public void fetchMessages(ChatGroup group, Integer before, Date initTime, Date updateTime, final Callback<Result> beforeCallback) {
        String url = String.format("%s/message/%s/", "https://app.chatapp.example", group.getPeerId());
        String params = "";
        if (before != null) {
            params = String.format(Locale.US, "cursor=%d", before);
        }
        if (initTime != null) {
            if (params.length() > 0) {
                params = params + "&";
            }
            params = (params + String.format(Locale.US, "before=%d", initTime.getTime()));
        }
        if (updateTime != null) {
            if (params.length() > 0) {
                params = params + "&";
            }
            params = (params + String.format(Locale.US, "after=%d", updateTime.getTime()));
        }
        if (params.length() > 0) {
            url = url + "?" + params;
        }
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.get();
        builder.addHeader("authorization", "Bearer " + this.accessToken);
        builder.addHeader("accept", "application/vnd.chatvendor-v8+json");
        builder.addHeader("user-agent", userAgent);
        this.httpClient.newCall(builder.build()).enqueue(new MessageListCallback(this, beforeCallback, group));
    }

    public void searchOnline(int gender, final Callback<Result> beforeCallback) {
        // gender is formatted with %d into the query; the server reply goes to StringBodyCallback.
        String url = String.format("%s/search/online/?gender=%d", "https://app.chatapp.example", gender);
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.get();
        builder.addHeader("authorization", "Bearer " + this.accessToken);
        builder.addHeader("accept", "application/vnd.chatvendor-v8+json");
        builder.addHeader("user-agent", userAgent);
        this.httpClient.newCall(builder.build()).enqueue(new StringBodyCallback(this, beforeCallback));
    }

    public void searchRecent(int gender, final Callback<Result> beforeCallback) {
        String url = String.format("%s/search/recent/?gender=%d", "https://app.chatapp.example", gender);
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.get();
        builder.addHeader("authorization", "Bearer " + this.accessToken);
        builder.addHeader("accept", "application/vnd.chatvendor-v8+json");
        builder.addHeader("user-agent", userAgent);
        this.httpClient.newCall(builder.build()).enqueue(new BodyCallback(this, beforeCallback));
    }

    /**
     * Returns false unless update_required is true. Otherwise the built-in "1.9.3" (array remote)
     * is compared segment by segment with the config version (array local); true only when the
     * config version is higher.
     */
    public final boolean isUpdateRequired(Map<String, Object> config) {
        String remoteVersion = (String) config.get("version");
        Boolean mandatory = (Boolean) config.get("update_required");
        if (!mandatory) {
            return false;
        }
        String[] remote = "1.9.3".split("\\.");
        String[] local = remoteVersion.split("\\.");
        int i = 0;
        // Skip equal leading segments: "1.10.0" against "1.9.3" stops at index 1.
        while (i < remote.length && i < local.length && remote[i].equals(local[i])) {
            i++;
        }
        if (i < remote.length && i < local.length) {
            // Segments compare as integers, so 9 < 10 makes "1.10.0" count as newer and returns
            // true.
            return Integer.signum(Integer.valueOf(remote[i]).compareTo(Integer.valueOf(local[i]))) < 0;
        }
        return Integer.signum(remote.length - local.length) < 0;
    }

    /**
     * Runs only when logged in, with a token available and a user present; an unchanged token is
     * skipped. The new token is stored on the user before sending, so a failed request is not
     * retried for the same token while the user object lives.
     */
    public synchronized void setFcmToken() {
        String token = FirebaseInstanceId.getInstance().getToken();
        User2 user = User2.instance;
        if (isLoggedIn() && token != null && user != null) {
            Logger.d("Backend", "userToken=" + user.fcmToken + " new=" + token);
            String current = user.fcmToken;
            if (current != null && token.equals(current)) {
                return;
            }
            user.fcmToken = token;
            Map data = new HashMap();
            data.put("os", "aos");
            data.put("fcm_token", token);
            RequestBody body = RequestBody.create(jsonMediaType, new JSONObject(data).toString());
            Request.Builder builder = new Request.Builder();
            builder.url(String.format("%s/user/notification/register", "https://app.chatapp.example"));
            builder.method("PUT", body);
            builder.addHeader("authorization", "Bearer " + this.accessToken);
            builder.addHeader("accept", "application/vnd.chatvendor-v8+json");
            builder.addHeader("user-agent", userAgent);
            this.httpClient.newCall(builder.build()).enqueue(new VoidResponseCallback(this));
        }
    }

    // Static forms called by the okhttp callbacks with the Backend as first argument, and the
    // names the screens use for requests made above under other names.
    public static void respondException(Backend b, Exception e, Callback callback) { b.respondException(null, callback, e); }
    public static void respondException(Backend b, Response response, Callback callback, Exception e) { b.respondException(response, callback, e); }
    public static boolean handleErrorResponse(Backend b, Response response, Callback callback) { return b.handleErrorResponse(response, callback); }
    public static void finishResponse(Backend b, Response response, Callback callback, Result result) { b.finishResponse(response, callback, result); }
    /**
     * Posts a fresh non-null Result, so the callback gets an object and a Last-Modified header, if
     * present, is copied into it.
     */
    public static void finishResponseEmpty(Backend b, Response response, Callback callback) { b.finishResponse(response, callback, new Result()); }
    public static void respondErrorCode(Backend b, Response response, String msg, Callback callback) { b.respondErrorCode(response, msg, callback); }
    public static String parseErrorMessage(Backend b, Response response) { return b.parseErrorMessage(response); }
    public static void clearTokens(Backend b) { b.clearTokens(); }
    public static void saveTokens(Backend b, String token, String refreshToken) { b.saveTokens(token, refreshToken); }
    public static Request getAuthRequest(Backend b) { return b.buildAuthRequest(); }
    public static Request getRefreshRequest(Backend b) { return b.buildRefreshRequest(); }
    /**
     * Reads the flag of the given object directly, without the class lock that the no-argument
     * isLoggedIn takes.
     */
    public static boolean isLoggedIn(Backend b) { return b.loggedIn; }
    public static void setLoggedIn(Backend b, boolean loggedIn) { b.loggedIn = loggedIn; }
    public static void setRefreshing(Backend b, boolean refreshing) { b.refreshing = refreshing; }
    public static Object getLock(Backend b) { return b.lock; }
    public static String getAccessToken(Backend b) { return b.accessToken; }
    public static String getRefreshToken(Backend b) { return b.refreshToken; }
    public static Context getContext(Backend b) { return b.context; }
    public static OkHttpClient getHttpClient(Backend b) { return b.httpClient; }
    public static Map<String, Object> getVersionInfo(Backend b) { return b.versionInfo; }
    public static void setVersionInfo(Backend b, Map<String, Object> versionInfo) { b.versionInfo = versionInfo; }
    public static boolean isUpdateRequired(Backend b, Map<String, Object> config) { return b.isUpdateRequired(config); }
    public static void setSessionToken(Backend b, String sessionToken) { b.sessionToken = sessionToken; }
    public static void warmUp() { noOp(); }
    public void registerPushToken() { setFcmToken(); }
    public void updateBadge(JSONObject json) { processResponseJson(json); }
    public void markProfileViewed(String peerId) { fetchProfile(peerId); }
    public void loadProfile(ChatGroup group, ExistsCallback callback) { checkProfileUpdate(group, callback); }
    /**
     * Both this and fetchMessages(String, Callback) reach the same deletePhoto path, which ends in
     * checkProfileUpdate.
     */
    public void fetchUserProfile(String peerId, Callback callback) { deletePhoto(peerId, callback); }
    public void fetchMessages(String peerId, Callback callback) { deletePhoto(peerId, callback); }
    public void setPhotoAcl(int access, String photoId, Callback callback) { grantPlus(access, photoId, callback); }
    /**
     * The two-argument form reaches the block request, and the three-argument form below reaches
     * the report request.
     */
    public void blockUser(String peerId, Callback callback) { reportUser(peerId, callback); }
    public void reportUser(String peerId, String reason, Callback callback) { blockUser(peerId, reason, callback); }
    public void resetGroup(ChatGroup group) { deleteGroup(group); }
    public void sendTextMessage(String message, String peerId, Callback callback) { sendMessageOld(message, peerId, callback); }
    public void logout(Callback callback) { signOut(callback); }
    /**
     * The sku argument becomes the account id for the conflictedAccounts check in
     * submitPremiumPurchase.
     */
    public void verifyPurchase(String sku, String signedPayload, String signature, Callback callback) { submitPremiumPurchase(sku, signedPayload, signature, callback); }
    /**
     * Routes to startCall, which needs a known group for peerId before posting to the call path.
     */
    public void fetchPeerStatus(String peerId, Callback callback) { startCall(peerId, callback); }
}
