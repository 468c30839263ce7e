/*
 * Applies a premium status reply to the current user. After the usual HTTP error check, the body's
 * "premium" object is passed to User2.instance.updatePremium and an empty Result is delivered. If
 * no user is set, the body is not read and the callback is told of a "null user" exception.
 */
package app.backend;

import app.ui.Result;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public class PremiumStatusCallback implements Callback {
    public final Backend client;
    public final app.ui.Callback callback;

    public PremiumStatusCallback(Backend client, app.ui.Callback callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Backend.respondException(client, e, callback);
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (Backend.handleErrorResponse(client, response, callback)) return;
        User2 user = User2.instance;
        if (user != null) {
            try {
                String body = response.body().string();
                JSONObject jsonObject = new JSONObject(body).getJSONObject("premium");
                if (jsonObject != null) {
                    user.updatePremium(jsonObject);
                    Backend.finishResponse(client, response, callback, new Result());
                    return;
                }
            } catch (Exception e) {
                Backend.respondException(client, response, callback, e);
                return;
            }
        }
        // Reached only when no user is set or the parsed object is null. Both cases report the
        // same error.
        Exception e = new Exception("null user");
        Backend.respondException(client, response, callback, e);
    }
}
