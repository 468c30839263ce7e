/*
 * Runnable that calls disconnect on the RtcSession it holds, so the disconnect can be queued to
 * run later.
 */
package app.ui;

import com.solmetec.dice.NetworkManager;

public class SessionDisconnectTask implements Runnable {
    public final NetworkManager.RtcSession session;

    public SessionDisconnectTask(NetworkManager.RtcSession rtcSession) {
        session = rtcSession;
    }

    @Override
    public void run() {
        session.disconnect();
    }
}
