/*
 * Callback that clears the connection's reLoginTried flag on both success and error. On a
 * "suspended_user" error while still logged in, it also stops the watchdog and posts a Logout
 * event.
 */
package app.ui;

import com.solmetec.dice.Event;
import com.solmetec.dice.NetworkManager;

import de.greenrobot.event.EventBus;

import app.backend.Backend;

public class LogoutCallback implements Callback {
    public final NetworkManager.ServerConnection m;

    public LogoutCallback(NetworkManager.ServerConnection mgr) {
        m = mgr;
    }

    @Override
    public void onSuccess(Object ignored) {
        Result r = (Result)ignored;
        m.reLoginTried = false;
    }

    @Override
    public void onError(String msg) {
        m.reLoginTried = false;
        // Already logged out: the flag is cleared and nothing else is done.
        if (!Backend.isLoggedIn())
            return;
        // Any other error message only clears the flag.
        if (msg.equals("suspended_user")) {
            m.outer.stopWatchDog();
            EventBus.getDefault().post(new Event.Logout(false));
        }
    }
}
