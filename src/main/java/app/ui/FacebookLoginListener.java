/*
 * Receives the Facebook login result for the main activity. An error shows a non-cancelable
 * failure alert, a cancel dismisses progress and logs out of the Facebook SDK, and a success
 * starts an async Graph "me" request whose reply goes to FacebookProfileCallback.
 */
package app.ui;

import android.os.Bundle;

import app.backend.Backend;
import com.solmetec.dice.MainActivity;
import com.solmetec.dice.R;
import com.facebook.GraphRequest;

public class FacebookLoginListener implements com.facebook.FacebookCallback {
    public final MainActivity activity;

    public FacebookLoginListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(com.facebook.FacebookException fe) {
        // Nothing is done while the activity is finishing, not even dismissing progress.
        if (!this.activity.isFinishing()) {
            this.activity.dismissProgress();
            new ThemedAlertBuilder(this.activity)
                .setTitle(R.string.alert_title_failed)
                .setMessage(R.string.alert_message_login_failed)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, null).show();
        }
    }

    @Override
    public void onCancel() {
        this.activity.dismissProgress();
        com.facebook.login.LoginManager.getInstance().logOut();
    }

    @Override
    public void onSuccess(Object obj) {
        com.facebook.login.LoginResult loginResult = (com.facebook.login.LoginResult) obj;
        // The profile fetch happens only when the backend has no session yet; otherwise the login
        // result is dropped.
        if (!Backend.isLoggedIn()) {
            GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new FacebookProfileCallback(this, loginResult));
            Bundle bundle = new Bundle();
            // Fields asked of the Graph API; FacebookProfileCallback requires id and first_name
            // and reads email, gender and birthday only when present.
            bundle.putString("fields", "id,first_name,birthday,gender,email,timezone,locale");
            request.setParameters(bundle);
            request.executeAsync();
        }
    }
}
