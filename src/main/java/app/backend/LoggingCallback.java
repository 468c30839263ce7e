/*
 * Logs each response's status code and body text. It then reports the response to the listener
 * with no result value, or as an error through the Backend helpers.
 */
package app.backend;

import com.solmetec.dice.Logger;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class LoggingCallback implements Callback {
    public final Backend manager;
    public final app.ui.Callback listener;

    public LoggingCallback(Backend manager, app.ui.Callback listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            // The body is read and logged before the error check, so error responses are logged
            // too; a read failure is only printed.
            String body = response.body().string();
            Logger.d("Backend", "code: " + response.code() + " body: " + body);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (Backend.handleErrorResponse(manager, response, listener)) return;
        Backend.finishResponseEmpty(manager, response, listener);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Backend.respondException(manager, e, listener);
    }
}
