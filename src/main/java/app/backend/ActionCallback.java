/*
 * Adapts an okhttp call whose reply body is not needed to the app's Callback. A transport failure
 * goes to respondException. A response goes to finishResponseEmpty, but only when
 * handleErrorResponse returns false.
 */
package app.backend;

import app.ui.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public class ActionCallback implements okhttp3.Callback {
    public final Backend backend;
    public final Callback callback;

    public ActionCallback(Backend backend2, Callback callback2) {
        this.backend = backend2;
        this.callback = callback2;
    }

    @Override
    public void onFailure(final Call call, final IOException e) {
        Backend.respondException(this.backend, e, this.callback);
    }

    @Override
    public void onResponse(final Call call, final Response response) {
        if (!Backend.handleErrorResponse(this.backend, response, this.callback)) {
            Backend.finishResponseEmpty(this.backend, response, this.callback);
        }
    }
}
