/*
 * Handles replies whose body is not needed. After Backend's HTTP error check, the callback is
 * finished with no data, and network failures are reported through respondException. The body is
 * never read here.
 */
package app.backend;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class SimpleResponseCallback implements Callback {
    public final Backend client;
    public final app.ui.Callback callback;
    public SimpleResponseCallback(Backend client, app.ui.Callback callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Backend.respondException(client, e, callback);
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (Backend.handleErrorResponse(client, response, callback)) {
            return;
        }
        Backend.finishResponseEmpty(client, response, callback);
    }
}
