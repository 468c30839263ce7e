/*
 * Turns a GiphyClient.fetch reply into a Result or an error.
 */
package app.ui;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;
import org.json.JSONObject;

public class UrlResponseHandler implements okhttp3.Callback {
    public final GiphyClient client;
    public final Callback<Result> callback;

    public UrlResponseHandler(GiphyClient client, Callback<Result> callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    public void onFailure(Call call, IOException error) {
        // A transport failure has no response, so nothing is closed before the error callback.
        client.respondError(null, callback, error);
    }

    @Override
    public void onResponse(Call call, Response response) {
        // Only 2xx codes count as success; a 404, for example, reports "download_failed".
        if (response.isSuccessful()) {
            try {
                String body = response.body().string();
                JSONObject result = new JSONObject(body);
                Result data = new Result(result);
                client.respondSuccess(response, callback, data);
            } catch (Exception error) {
                // Body read or JSON parse failures still pass the response so its body gets
                // closed.
                client.respondError(response, callback, error);
            }
        } else {
            client.respondError(response, callback, new Exception("download_failed"));
        }
    }
}
