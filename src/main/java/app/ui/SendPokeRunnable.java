/*
 * When run while logged in with at least one member id, posts a SendPokeStatus event on the
 * default EventBus; the fragment passed in is not kept.
 */
package app.ui;

import app.backend.Backend;
import app.backend.User2;
import com.solmetec.dice.MainActivity;
import com.solmetec.dice.NetworkManager;

public class SendPokeRunnable implements Runnable {
    public SendPokeRunnable(MainActivity.SearchFragment fragment) {
    }

    @Override
    public void run() {
        if (Backend.isLoggedIn() && User2.instance.memberIds.size() > 0) {
            de.greenrobot.event.EventBus.getDefault().post(new NetworkManager.SendPokeStatus());
        }
    }
}
