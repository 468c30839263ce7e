/*
 * Turns a group reply into a Result holding the whole parsed JSON object. Errors and network
 * failures go through Backend's helpers. On success the body first feeds client.updateBadge, then
 * finishResponse delivers the object, so the callback gets raw JSON rather than a parsed group.
 */
package app.backend;

import app.ui.Result;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public class GroupCallback implements Callback {
    public final Backend client;
    public final app.ui.Callback callback;

    public GroupCallback(Backend client, app.ui.Callback callback) {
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
            String data = response.body().string();
            JSONObject jsonObject = new JSONObject(data);
            // An exception from updateBadge routes to respondException, so delivery is skipped.
            client.updateBadge(jsonObject);
            Backend.finishResponse(client, response, callback, new Result(jsonObject));
        } catch (Exception e) {
            Backend.respondException(client, response, callback, e);
        }
    }
}
