/*
 * Runnable that reports a send failure by passing "send failed" to the ring state's callback.
 */
package app.ui;

import com.solmetec.dice.NetworkManager;

public class SendFailedTask implements Runnable {
    public final NetworkManager.RingState ringState;

    public SendFailedTask(NetworkManager networkManager, NetworkManager.RingState ringState) {
        this.ringState = ringState;
    }

    @Override
    public void run() {
        // The ring state's callback must be set by the time this runs.
        ringState.callback.onError("send failed");
    }
}
