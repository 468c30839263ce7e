// Stand-in for the sign-in hosts, which cannot be had here: Facebook Login (its log-in screen and the Graph API's /me)
// and Account Kit's phone-number log-in screen. Written from the app's callers: LoginFragment starts Facebook Login
// through facebook.sdk.session.FacebookHelper, FacebookLoginListener asks Graph /me for
// id,first_name,birthday,gender,email,timezone,locale and hands the answer to FacebookProfileCallback; MainActivity
// starts AccountKitActivity for request 99 and reads the AccountKitLoginResult from the extra account_kit_log_in_result.
// It hands the app what the SDKs would deliver; everything after that (profile fields into User2, sign-in or sign-up at
// the backend, the main screen) runs through the app's own code. The SDKs must be initialised, as in the app.
package signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitError;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.login.LoginResult;
import com.solmetec.dice.MainActivity;
import com.solmetec.dice.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import app.ui.FacebookLoginListener;
import app.ui.FacebookProfileCallback;

public final class SignInHostStandIn {
    private static final long DAY = 24L * 3600 * 1000;

    private SignInHostStandIn() {
    }

    /** A Graph /me answer with the fields the app asks for; birthday as Facebook gives it, MM/dd/yyyy (null: left out). */
    public static JSONObject facebookProfile(String id, String firstName, String gender, String birthday, String email)
            throws JSONException {
        JSONObject me = new JSONObject().put("id", id).put("first_name", firstName).put("timezone", 0).put("locale", "en_US");
        if (gender != null) me.put("gender", gender);
        if (birthday != null) me.put("birthday", birthday);
        if (email != null) me.put("email", email);
        return me;
    }

    /**
     * Facebook Login succeeded for me.id with the given token: the signed-in AccessToken becomes current (as LoginManager
     * does) and the /me answer reaches the app's FacebookProfileCallback on the main thread, through the callback
     * GraphRequest.newMeRequest wraps it in (as FacebookLoginListener builds it).
     */
    public static AccessToken facebookLogIn(MainActivity activity, String token, JSONObject me) throws Exception {
        Set<String> granted = new HashSet<>(Arrays.asList(MainActivity.facebookReadPermissions));
        long now = System.currentTimeMillis();
        AccessToken accessToken = new AccessToken(token, activity.getString(R.string.facebook_app_id), me.getString("id"),
                granted, null, AccessTokenSource.WEB_VIEW, new Date(now + 60 * DAY), new Date(now), new Date(now + 90 * DAY));
        AccessToken.setCurrentAccessToken(accessToken);
        LoginResult loginResult = new LoginResult(accessToken, granted, Collections.<String>emptySet());
        final GraphRequest request = GraphRequest.newMeRequest(accessToken,
                new FacebookProfileCallback(new FacebookLoginListener(activity), loginResult));
        Constructor<GraphResponse> c = GraphResponse.class.getDeclaredConstructor(
                GraphRequest.class, HttpURLConnection.class, String.class, JSONObject.class);
        c.setAccessible(true);
        final GraphResponse response = c.newInstance(request, null, me.toString(), me);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                request.getCallback().onCompleted(response);
            }
        });
        return accessToken;
    }

    /**
     * Account Kit's screen closed after a phone log-in: its AccessToken becomes current (when Account Kit is initialised)
     * and the result goes to MainActivity.onActivityResult for request 99, which runs it on the activity's next onResume.
     */
    public static Intent accountKitLogIn(MainActivity activity, String accountId, String token) throws Exception {
        com.facebook.accountkit.AccessToken accessToken = new com.facebook.accountkit.AccessToken(token, accountId,
                activity.getString(R.string.facebook_app_id), 30 * 24 * 3600L, new Date());
        if (AccountKit.isInitialized()) {
            Field field = Class.forName("com.facebook.accountkit.internal.AccountKitController").getDeclaredField("initializer");
            field.setAccessible(true);
            Object initializer = field.get(null);
            Method managerOf = initializer.getClass().getDeclaredMethod("getAccessTokenManager");
            managerOf.setAccessible(true);
            Object manager = managerOf.invoke(initializer);
            Method set = manager.getClass().getDeclaredMethod("setCurrentAccessToken", com.facebook.accountkit.AccessToken.class);
            set.setAccessible(true);
            set.invoke(manager, accessToken);
        }
        Constructor<?> c = Class.forName("com.facebook.accountkit.ui.AccountKitLoginResultImpl").getConstructor(
                com.facebook.accountkit.AccessToken.class, String.class, String.class, long.class, AccountKitError.class,
                boolean.class);
        c.setAccessible(true);
        AccountKitLoginResult result = (AccountKitLoginResult) c.newInstance(accessToken, null, null, 30 * 24 * 3600L, null, false);
        Intent data = new Intent().putExtra(AccountKitLoginResult.RESULT_KEY, result);
        activity.onActivityResult(99, Activity.RESULT_OK, data);
        return data;
    }
}
