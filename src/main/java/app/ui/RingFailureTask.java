/*
 * Runnable that, when run, reports a failed ring send by calling the ring's callback onError with
 * the message send failed.
 */
package app.ui;

import com.solmetec.dice.NetworkManager;

public class RingFailureTask implements Runnable {
    public final NetworkManager.Ring ring;

    public RingFailureTask(NetworkManager networkManager, NetworkManager.Ring ring) {
        this.ring = ring;
    }

    @Override
    public void run() {
        this.ring.callback.onError("send failed");
    }
}
