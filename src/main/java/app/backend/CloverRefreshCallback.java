/*
 * Handles the HTTP reply to a clover request. Network failures and HTTP errors go to Backend's
 * error helpers. A body whose "clover" integer parses is copied into the shared User2.instance,
 * when one exists, and is then delivered to the UI callback in a Result.
 */
package app.backend;

import app.ui.Result;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public class CloverRefreshCallback implements Callback {
    public final Backend client;
    public final app.ui.Callback callback;

    public CloverRefreshCallback(Backend client, app.ui.Callback callback) {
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
            Integer remote = jsonObject.getInt("clover");
            // With no current user the value is still delivered, and only the cache write is
            // skipped.
            if (User2.instance != null) {
                User2.instance.clover = remote;
            }
            Backend.finishResponse(client, response, callback, new Result(remote));
        } catch (Exception e) {
            Backend.respondException(client, response, callback, e);
        }
    }
}
