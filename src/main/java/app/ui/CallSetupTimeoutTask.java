/*
 * Runnable that reports a call-setup timeout. When run, it checks whether the weakly held session
 * is still reachable: if so, it posts a rematch event carrying ERR_TIMEOUT on that session's bus,
 * and otherwise it only logs.
 */
package app.ui;

import com.solmetec.dice.Logger;
import com.solmetec.dice.NetworkManager;

import java.lang.ref.WeakReference;

public class CallSetupTimeoutTask implements Runnable {
    /**
     * Outer instance needed to construct the inner EventRematch event.
     */
    public final NetworkManager.RtcSession s;
    /**
     * Weak so the pending task does not keep its referent reachable; run() handles the cleared
     * case.
     */
    public final WeakReference m;

    public CallSetupTimeoutTask(NetworkManager.RtcSession session, WeakReference mgr) {
        s = session;
        m = mgr;
    }

    @Override
    public void run() {
        // Locks on the task itself, so concurrent runs of one instance are serialized.
        synchronized (this) {
            Object ref = m.get();
            if (ref != null) {
                Logger.d("NetworkManager", "RtcSession MAX_CALL_SETUP_TIME ERR_TIMEOUT");
                ((NetworkManager.RtcSession) ref).bus.post(s.new EventRematch(ConnectionResult.ERR_TIMEOUT));
            } else {
                Logger.d("NetworkManager", "RtcSession MAX_CALL_SETUP_TIME gced");
            }
        }
    }
}
