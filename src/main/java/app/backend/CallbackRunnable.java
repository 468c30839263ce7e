package app.backend;

import app.ui.ResultListener;

/**
 * Defers an error message to the listener; the manager argument is accepted but not kept.
 */
public class CallbackRunnable implements Runnable {
    public final ResultListener listener;
    public final String message;

    public CallbackRunnable(Backend manager, ResultListener listener, String message) {
        this.listener = listener;
        this.message = message;
    }

    @Override
    public void run() {
        // A null listener makes this throw NullPointerException.
        listener.onError(message);
    }
}
