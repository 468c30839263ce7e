package app.ui;

import app.backend.Backend;

import com.solmetec.dice.MainActivity;

/**
 * Success and failure are handled the same way: the progress is dismissed, the session is reset
 * and the main screen's reset (MainResetTask) closes the socket session and shows the login screen.
 */
public class MainActivityCallback implements Callback {
    public final MainActivity activity;

    public MainActivityCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object result) {
        activity.dismissProgress();
        Backend.resetSession();
        MainActivity.scheduleResetFor(activity);
    }

    @Override
    public void onError(String error) {
        activity.dismissProgress();
        Backend.resetSession();
        MainActivity.scheduleResetFor(activity);
    }
}
