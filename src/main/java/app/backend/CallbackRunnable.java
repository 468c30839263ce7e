/*
 * Wraps a fixed error message so that running it calls the UI listener's onError with that
 * message.
 */
package app.backend;

import app.ui.Callback;

public class CallbackRunnable implements Runnable {
    public final Callback listener;
    public final String message;

    public CallbackRunnable(Backend manager, Callback listener, String message) {
        this.listener = listener;
        this.message = message;
    }

    @Override
    public void run() {
        listener.onError(message);
    }
}
