/*
 * Applies a clover update reply. After Backend's HTTP error check, the body's "clover" integer is
 * written to User2.instance when a user is set, then delivered in a Result. A missing key or
 * unreadable body goes to respondException, so nothing is cached in that case.
 */
package app.backend;

import app.ui.Result;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public class CloverUpdateCallback implements Callback {
    public final Backend client;
    public final app.ui.Callback callback;

    public CloverUpdateCallback(Backend client, app.ui.Callback callback) {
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
            JSONObject jsonObject = new JSONObject(body);
            Integer clover = jsonObject.getInt("clover");
            // The null check means a reply that arrives after logout still reaches the callback.
            if (User2.instance != null) {
                User2.instance.clover = clover;
            }
            Backend.finishResponse(client, response, callback, new Result(clover));
        } catch (Exception e) {
            Backend.respondException(client, response, callback, e);
        }
    }
}
