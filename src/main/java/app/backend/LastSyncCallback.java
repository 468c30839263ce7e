package app.backend;

import app.ui.Result;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Returns the server "ts" value as a long.
 */
public class LastSyncCallback implements Callback {
    public final Backend client;
    public final app.ui.Callback callback;

    public LastSyncCallback(Backend client, app.ui.Callback callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // Network failures are passed to the callback, so the caller hears of them.
        Backend.respondException(client, e, callback);
    }

    @Override
    public void onResponse(Call call, Response response) {
        // HTTP errors are likewise reported to the callback.
        if (Backend.handleErrorResponse(client, response, callback)) {
            return;
        }
        try {
            String body = response.body().string();
            JSONObject jsonObject = new JSONObject(body);
            long ts = jsonObject.getLong("ts");
            Backend.finishResponse(client, response, callback, new Result(ts));
        } catch (Exception e) {
            // A parse failure, like the cases above, is reported to the callback.
            Backend.respondException(client, response, callback, e);
        }
    }
}
