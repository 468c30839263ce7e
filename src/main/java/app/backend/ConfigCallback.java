/*
 * Processes a config reply that has no caller waiting: every helper gets a null UI callback, so
 * outcomes reach only Backend's own handling. A successful body is parsed as JSON and passed to
 * client.updateBadge, and the response is then finished with no result.
 */
package app.backend;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public class ConfigCallback implements Callback {
    public final Backend client;

    public ConfigCallback(Backend client) {
        this.client = client;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Backend.respondException(client, e, null);
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (Backend.handleErrorResponse(client, response, null)) {
            return;
        }
        try {
            String body = response.body().string();
            JSONObject jsonObject = new JSONObject(body);
            client.updateBadge(jsonObject);
            Backend.finishResponseEmpty(client, response, null);
        } catch (Exception e) {
            Backend.respondException(client, response, null, e);
        }
    }
}
