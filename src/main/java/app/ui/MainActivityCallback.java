package app.ui;

import app.backend.Backend;

import com.solmetec.dice.MainActivity;

/**
 * Success and failure are handled the same way: the progress is dismissed, the session is reset
 * and the login screen is shown.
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
        MainActivity.showLoginOrDeferFor(activity);
    }

    @Override
    public void onError(String error) {
        activity.dismissProgress();
        Backend.resetSession();
        MainActivity.showLoginOrDeferFor(activity);
    }
}
