/*
 * Runnable that sends one match request when it runs. It posts RequestMatch on the event bus only
 * while the fragment is still searching, the backend is logged in, and a session exists.
 */
package app.ui;

import android.app.Activity;

import app.backend.Backend;

import com.solmetec.dice.MainActivity;
import com.solmetec.dice.NetworkManager;

public class MatchRequestTask implements Runnable {
    public final MainActivity.MainFragment fragment;

    public MatchRequestTask(MainActivity.MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        Activity activity = fragment.getActivity();
        // All three conditions are checked at run time, not at scheduling time, so a search
        // cancelled in the meantime sends nothing.
        if (MainActivity.MainFragment.getMatchState(fragment) == MatchState.SEARCHING &&
                Backend.isLoggedIn() && (MainActivity.MainFragment.getSession(fragment) != null)) {
            // The hosting activity must still be alive. A detached fragment returns a null
            // activity and also skips the post.
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                de.greenrobot.event.EventBus.getDefault().post(new NetworkManager.RequestMatch());
            }
        }

        // Cleared on every run, including runs that posted nothing, so the static flag never stays
        // set after the task finishes.
        MainActivity.MainFragment.matchScheduled = false;
    }
}
