/*
 * Runnable that, when run, passes a stored message to a UI callback's onError. The Backend
 * constructor argument is not kept.
 */
package app.backend;

import app.ui.Callback;

public class ErrorNotifyTask implements Runnable {
    public final Callback callback;
    public final String message;

    public ErrorNotifyTask(Backend client, Callback callback, String message) {
        this.callback = callback;
        this.message = message;
    }

    @Override
    public void run() {
        callback.onError(message);
    }
}
