/*
 * Completes a request that has no listener. Error responses and successes still pass through the
 * Backend helpers with a null listener, and network failures are ignored.
 */
package app.backend;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class NullCallback implements Callback {
    public final Backend manager;

    public NullCallback(Backend manager) {
        this.manager = manager;
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (Backend.handleErrorResponse(manager, response, null)) return;
        Backend.finishResponseEmpty(manager, response, null);
    }

    @Override
    public void onFailure(Call call, IOException e) {

    }
}
