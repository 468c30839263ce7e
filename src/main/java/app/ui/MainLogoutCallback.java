/*
 * Ends a logout request the same way on success and on error: the session is reset and the
 * activity finished, whatever the server answered.
 */
package app.ui;

import app.backend.Backend;

import com.solmetec.dice.MainActivity;

public class MainLogoutCallback implements Callback<Result> {
    public final MainActivity activity;

    public MainLogoutCallback(MainActivity inst) {
        activity = inst;
    }

    @Override
    public void onSuccess(Result data) {
        Backend.resetSession();
        activity.finish();
    }

    @Override
    public void onError(String message) {
        Backend.resetSession();
        activity.finish();
    }
}
