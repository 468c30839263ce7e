/*
 * Turns the Graph profile reply into the current User2. It copies the Facebook id, access token,
 * first name and optional email, gender and birthday, marks the account as "fb", then asks
 * MainActivity to sync the session. A missing user, a Graph error, null JSON or a missing required
 * field each fall through to one failure path that dismisses progress, logs out of Facebook and
 * shows a login-failed dialog.
 */
package app.ui;

import app.backend.User2;
import com.solmetec.dice.MainActivity;
import com.solmetec.dice.R;
import com.facebook.GraphRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookProfileCallback implements GraphRequest.GraphJSONObjectCallback {
    public final FacebookLoginListener loginListener;
    public final com.facebook.login.LoginResult loginResult;

    public FacebookProfileCallback(FacebookLoginListener loginListener, com.facebook.login.LoginResult loginResult) {
        this.loginListener = loginListener;
        this.loginResult = loginResult;
    }

    public void onCompleted(JSONObject json, com.facebook.GraphResponse graphError) {
        User2 current = User2.instance;
        // All three must hold; otherwise the failure path at the end runs.
        if (current != null && graphError.getError() == null && json != null) {
            try {
                // getString throws JSONException when id or first_name is absent, which leads to
                // the failure path before any user field is written.
                String uid = json.getString("id");
                String name = json.getString("first_name");
                current.loginId = uid;
                current.sessionToken = this.loginResult.getAccessToken().getToken();
                current.name = name;
                User2.account = "fb";
                if (json.has("email")) {
                    current.email = json.getString("email");
                }
                if (json.has("gender")) {
                    // Any value equal to "male" ignoring case gives 0 and every other value gives
                    // 1; an absent field gives -1.
                    current.gender = json.getString("gender").equalsIgnoreCase("male") ? 0 : 1;
                } else {
                    current.gender = -1;
                }
                if (json.has("birthday")) {
                    String birthday = json.getString("birthday");
                    Calendar calendar = Calendar.getInstance();
                    // Expects month/day/year, e.g. "03/15/1990"; a parse failure leaves date null,
                    // and that null is still stored as the birthday.
                    SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
                    Date date = null;
                    try {
                        format.parse(birthday);
                        calendar.setTime(format.parse(birthday));
                        date = calendar.getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    current.birthday = date;
                }
                MainActivity.syncSessionFor(loginListener.activity);
                // Returning here keeps the success path from reaching the failure handling below.
                return;
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
        }
        loginListener.activity.dismissProgress();
        com.facebook.login.LoginManager.getInstance().logOut();
        MainActivity.showErrorDialogFor(loginListener.activity, R.string.alert_title_failed, R.string.alert_message_login_failed);
    }
}
