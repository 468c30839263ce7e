/*
 * Runnable that reports success for a ring state request by passing the ring state's callback a
 * Result that wraps true.
 */
package app.ui;

import com.solmetec.dice.NetworkManager;

public class RingStateSuccessTask implements Runnable {
    public final NetworkManager.RingState ringState;

    public RingStateSuccessTask(NetworkManager networkManager, NetworkManager.RingState ringState) {
        this.ringState = ringState;
    }

    @Override
    public void run() {
        this.ringState.callback.onSuccess(new Result(Boolean.valueOf(true)));
    }
}
