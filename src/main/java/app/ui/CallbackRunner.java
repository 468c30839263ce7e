/*
 * Delivers the stored result to the callback's onSuccess when run, so that delivery can be queued
 * as a Runnable.
 */
package app.ui;

public class CallbackRunner implements Runnable {
    public final Callback callback;
    public final Result result;

    public CallbackRunner(GiphyClient context, Callback callback, Result result) {
        this.callback = callback;
        this.result = result;
    }

    @Override
    public void run() {
        callback.onSuccess(result);
    }
}
