/*
 * Finishes a login on the main screen. The progress indicator is always dismissed. Only while
 * still logged in and not finishing does it switch the action bar, menu and bottom bar to the main
 * state and post a LoggedIn event.
 */
package app.ui;

import app.backend.Backend;

import com.solmetec.dice.Event;
import com.solmetec.dice.MainActivity;

import de.greenrobot.event.EventBus;

public class LoginSuccessTask implements Runnable {
    public final MainActivity activity;

    public LoginSuccessTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.dismissProgress();

        if (Backend.isLoggedIn() && !activity.isFinishing()) {
            MainActivity.updateActionBarFor(activity, "RtcFragment");
            MainActivity.setActivityMenuState(activity, MainActivity.MenuState.MAIN);
            MainActivity.setBottomBarVisibleFor(activity, true);
            EventBus.getDefault().post(new Event.LoggedIn());
        }
    }
}
