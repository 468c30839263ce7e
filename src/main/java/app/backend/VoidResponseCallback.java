/*
 * Handles replies for requests with no UI callback. Network failures, HTTP errors and successes
 * all go to Backend's helpers with a null callback, and the body is never read.
 */
package app.backend;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class VoidResponseCallback implements Callback {
    public final Backend client;

    public VoidResponseCallback(Backend client) {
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
        Backend.finishResponseEmpty(client, response, null);
    }
}
