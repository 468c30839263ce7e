package facebook.sdk.session;

import android.app.Activity;

import com.facebook.accountkit.AccessToken;
import com.facebook.accountkit.AccountKit;
import com.facebook.login.LoginManager;

import java.util.Collection;

/**
 * The app's one Facebook log-in wrapper: the Facebook Login session through getInstance(), the
 * Account Kit (phone number) session through the statics.
 */
public final class FacebookHelper {
    private static final FacebookHelper instance = new FacebookHelper();

    public static FacebookHelper getInstance() {
        return instance;
    }

    /** Ends the Account Kit session; callers end the Facebook one with LoginManager.logOut. */
    public static void clearSession() {
        AccountKit.logOut();
    }

    /** The Account Kit token of a phone-number log-in, or null. */
    public static AccessToken getCurrentAccessToken() {
        return AccountKit.getCurrentAccessToken();
    }

    public void logOut() {
        LoginManager.getInstance().logOut();
    }

    /** Opens Facebook's log-in screen; the result reaches the callback registered on the CallbackManager. */
    public void logIn(Activity activity, Collection<String> permissions) {
        LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
    }
}
