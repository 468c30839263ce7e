/*
 * Refreshes the session's profile content from a reply. The body's "content" object is passed to
 * session.content.update, and the callback then gets an empty finish. HTTP errors, network
 * failures and any exception while reading or updating go to Backend's error helpers, and in those
 * cases finishResponseEmpty is not reached.
 */
package app.backend;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public class ProfileCallback implements Callback {
    public final Backend client;
    public final app.ui.Callback callback;
    public final User2 session;

    public ProfileCallback(Backend client, app.ui.Callback callback, User2 session) {
        this.client = client;
        this.callback = callback;
        this.session = session;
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
        try {
            String data = response.body().string();
            JSONObject jsonObject = new JSONObject(data);
            session.content.update(jsonObject.getJSONObject("content"));
            Backend.finishResponseEmpty(client, response, callback);
        } catch (Exception e) {
            Backend.respondException(client, response, callback, e);
        }
    }
}
