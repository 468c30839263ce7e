/*
 * Runnable that completes a ring request by calling the ring's callback onSuccess with a Result
 * holding true.
 */
package app.ui;

import com.solmetec.dice.NetworkManager;

public class RingSuccessTask implements Runnable {
    public final NetworkManager.Ring ring;

    public RingSuccessTask(NetworkManager networkManager, NetworkManager.Ring ring) {
        this.ring = ring;
    }

    @Override
    public void run() {
        this.ring.callback.onSuccess(new Result(Boolean.valueOf(true)));
    }
}
