/*
 * Checks the signalling session's health each time it runs, unless the app is in the background.
 * It requests a session when none exists for a logged-in user with a token, closes one that looks
 * half open, and otherwise sends a keep-alive while online.
 */
package app.ui;

import app.backend.Backend;
import com.solmetec.dice.Logger;
import com.solmetec.dice.NetworkManager;
import de.greenrobot.event.EventBus;

public class NetworkWatchDogRunnable implements Runnable
{
    public final NetworkManager manager;

    public NetworkWatchDogRunnable(NetworkManager manager)
    {
        this.manager = manager;
    }

    @Override
    public void run()
    {
        Logger.d("NetworkManager", "watchDog running");
        if (!BackgroundManager.instance.inBackground)
        {
            if (manager.session == null)
            {
                // With no session, one is opened only once the user is logged in and a session token
                // exists.
                if (Backend.isLoggedIn() && Backend.instance.getSessionToken() != null)
                {
                    EventBus.getDefault().post(new NetworkManager.OpenSession(true));
                }
            }
            else
            {
                long lastSent = manager.session.getLastKeepAlive();
                long lastReceived = manager.session.getLastReceive();
                // Zero in either timestamp skips the check. Otherwise a last keep-alive more than
                // 3000 after the last receive counts as half open: for example, sent 10000 and
                // received 6500 gives 3500.
                if (lastSent > 0 && lastReceived > 0)
                {
                    long delay = lastSent - lastReceived;
                    if (delay > 3000)
                    {
                        Logger.d("NetworkManager", "half open");
                        EventBus.getDefault().post(new NetworkManager.CloseSession());
                        return;
                    }
                }
                if (manager.sessionState.isOnline())
                {
                    manager.session.sendMessage(SignalMessageType.SS_KEEP_ALIVE);
                }
            }
        }
    }
}
