/*
 * Runnable that hands a stored Result to a UI callback's onSuccess when run. The Backend
 * constructor argument is not kept.
 */
package app.backend;

import app.ui.Callback;
import app.ui.Result;

public class ResultDeliverTask implements Runnable {
    public final Callback callback;
    public final Result result;

    public ResultDeliverTask(Backend client, Callback callback, Result result) {
        this.callback = callback;
        this.result = result;
    }

    @Override
    public void run() {
        callback.onSuccess(result);
    }
}
