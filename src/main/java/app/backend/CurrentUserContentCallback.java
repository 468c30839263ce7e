/*
 * Merges the content object of a response body into the current User2.instance, which is read when
 * the response arrives rather than when the call is made. Success is reported to the listener with
 * no value, and failures follow the Backend error helpers.
 */
package app.backend;

import java.io.IOException;

import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Like ContentCallback, but updates the global User2.instance instead of an injected user.
 */
public class CurrentUserContentCallback implements Callback {
    public final Backend manager;
    public final app.ui.Callback listener;

    public CurrentUserContentCallback(Backend manager, app.ui.Callback listener) {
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
            String body = response.body().string();
            JSONObject json = new JSONObject(body);

            User2 user = User2.instance;
            // With no current user there is nothing to update, so a data_exception is reported;
            // the response is passed as null here.
            if (user == null) {
                Backend.respondException(manager, null, listener, new Exception("data_exception"));
                return;
            }

            user.content.update(json.getJSONObject("content"));
            Backend.finishResponseEmpty(manager, response, listener);
        } catch (Exception e) {
            Backend.respondException(manager, response, listener, e);
        }
    }
}
