/*
 * Login button handler, throttled through ThrottledClickListener. It records the press in
 * analytics, then starts a session only when the device has a network connection.
 */
package app.ui;

import android.view.View;

import com.solmetec.dice.App;
import com.solmetec.dice.LoginFragment;
import com.solmetec.dice.R;

public class LoginClickListener extends ThrottledClickListener {

    public final LoginFragment fragment;

    public LoginClickListener(LoginFragment loginFragment) {
        super();
        this.fragment = loginFragment;
    }

    @Override
    public void onThrottledClick(View view) {
        // Tracking runs before the connectivity check, so presses made while offline are counted
        // too.
        Analytics.getInstance().track(Analytics.Event.LOGIN_PRESSED);
        if (!App.isNetworkConnected()) {
            // With no connection, the user sees a check-connection message and no session is
            // started.
            App.postActivityInt(fragment.getActivity(), R.string.check_internet_connection);
        } else {
            fragment.startSession();
        }
    }
}
