/*
 * Stores a new session token from a reply. The body's "session_token" string is given to
 * Backend.setSessionToken, then the callback is finished with no data. A missing token or
 * unreadable body goes to respondException, so setSessionToken is not called and the caller sees
 * an error.
 */
package app.backend;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public class SessionTokenCallback implements Callback {
    public final Backend client;
    public final app.ui.Callback callback;

    public SessionTokenCallback(Backend client, app.ui.Callback callback) {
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
        try {
            String body = response.body().string();
            JSONObject data = new JSONObject(body);
            Backend.setSessionToken(client, data.getString("session_token"));
            Backend.finishResponseEmpty(client, response, callback);
        } catch (Exception e) {
            Backend.respondException(client, response, callback, e);
        }
    }
}
