/*
 * Login button handler. It records a login-pressed analytics event, shows a check-connection
 * message when offline, and otherwise starts login through the fragment's login helper.
 */
package app.ui;

import android.view.View;

import com.solmetec.dice.App;
import com.solmetec.dice.LoginFragment;
import com.solmetec.dice.R;

/**
 * Login button handler; clicks arrive through the ThrottledClickListener path.
 */
public class LoginClickListener2 extends ThrottledClickListener {
    public final LoginFragment f;

    public LoginClickListener2(LoginFragment f) {
        this.f = f;
    }

    @Override
    public void onThrottledClick(View ignored) {
        // Tracked before the connectivity check, so offline presses are counted too.
        Analytics.getInstance().track(Analytics.Event.LOGIN_PRESSED);

        if (!App.isNetworkConnected()) {
            App.postActivityInt(f.getActivity(), R.string.check_internet_connection);
            return;
        }

        // A null helper makes the click end here without any message.
        if (LoginFragment.getLoginHelper(f) != null)
            LoginFragment.getLoginHelper(f).login();
    }
}
