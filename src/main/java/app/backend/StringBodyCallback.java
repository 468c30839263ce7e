/*
 * Delivers the raw response body text to the UI listener as a Result. Failed calls, error statuses
 * and body read errors reach the listener through Backend's error helpers.
 */
package app.backend;

import java.io.IOException;

import app.ui.Result;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class StringBodyCallback implements Callback {
    public final Backend manager;
    public final app.ui.Callback listener;

    public StringBodyCallback(Backend manager, app.ui.Callback listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Backend.respondException(manager, e, listener);
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (Backend.handleErrorResponse(manager, response, listener)) return;

        try {
            // string() reads the whole body into memory and can be called once; the try covers
            // read failures so the listener still hears an error.
            String body = response.body().string();
            Backend.finishResponse(manager, response, listener, new Result(body));
        } catch (Exception e) {
            Backend.respondException(manager, response, listener, e);
        }
    }
}
