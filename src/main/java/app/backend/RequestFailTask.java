/*
 * Runnable that reports the fixed error name "request_fail" to a UI callback. The Backend argument
 * is ignored.
 */
package app.backend;

import app.ui.Callback;

public class RequestFailTask implements Runnable {
    public final Callback callback;

    public RequestFailTask(Backend client, Callback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.onError("request_fail");
    }
}
