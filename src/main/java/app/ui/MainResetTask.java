/*
 * Returns the main screen to its idle state after a session: the overlay is hidden, the menu state
 * is set to NONE and every fragment on the back stack is popped. If a NetworkManager exists, its
 * watchdog stops and a CloseSession event is posted; MainActivity.onSessionClosed runs last in
 * every case.
 */
package app.ui;

import android.support.v4.app.FragmentManager;
import android.view.View;

import com.solmetec.dice.MainActivity;
import com.solmetec.dice.NetworkManager;

public class MainResetTask implements Runnable {
    public final MainActivity activity;

    public MainResetTask(MainActivity inst) {
        activity = inst;
    }

    @Override
    public void run() {
        MainActivity.getOverlayView(activity).setVisibility(View.INVISIBLE);
        MainActivity.setActivityMenuState(activity, MainActivity.MenuState.NONE);

        FragmentManager manager = activity.getSupportFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            // A null name with POP_BACK_STACK_INCLUSIVE pops all entries, not just the top one.
            manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        NetworkManager networkManager = NetworkManager.instance;
        if (networkManager != null) {
            networkManager.stopWatchDog();
            de.greenrobot.event.EventBus.getDefault().post(new NetworkManager.CloseSession());
        }

        MainActivity.onSessionClosed(activity);
    }
}
