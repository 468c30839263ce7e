/*
 * Runnable that reports the fixed error name "data_exception" to a UI callback when run. The
 * Backend argument is ignored.
 */
package app.backend;

import app.ui.Callback;

public class DataExceptionTask implements Runnable {
    public final Callback callback;

    public DataExceptionTask(Backend client, Callback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.onError("data_exception");
    }
}
