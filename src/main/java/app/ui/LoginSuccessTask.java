package app.ui;

import app.backend.Backend2;

import com.solmetec.dice.Event$LoggedIn;
import com.solmetec.dice.MainActivity;

import events.EventHub;

/**
 * Moves to the main screen after login, but only if the session survived and the activity is still
 * alive.
 */
public class LoginSuccessTask implements Runnable {
    public final MainActivity activity;

    public LoginSuccessTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The progress is dismissed before the check, so it never stays on screen even when
        // navigation is skipped.
        activity.dismissProgress();

        if (Backend2.isLoggedIn() && !activity.isFinishing()) {
            MainActivity.showFragment(activity, "RtcFragment");
            MainActivity.showMode(activity, MainActivity.Mode.MAIN);
            MainActivity.showNavigation(activity, true);
            EventHub.getDefault().post(new Event$LoggedIn());
        }
    }
}
