/*
 * Applies a response's content object to the given User2 through its content update, then signals
 * the listener with an empty success. Any failure, whether in transport, status, body reading or
 * JSON parsing, is routed to the Backend error helpers.
 */
package app.backend;

import java.io.IOException;

import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class ContentUpdateCallback implements Callback {
    public final Backend manager;
    public final app.ui.Callback listener;
    public final User2 settings;

    public ContentUpdateCallback(Backend manager, app.ui.Callback listener, User2 settings) {
        this.manager = manager;
        this.listener = listener;
        this.settings = settings;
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
            // Content is updated before success is reported, so a listener reacting to success
            // already sees the merged values.
            settings.content.update(json.getJSONObject("content"));
            Backend.finishResponseEmpty(manager, response, listener);
        } catch (Exception e) {
            Backend.respondException(manager, response, listener, e);
        }
    }
}
