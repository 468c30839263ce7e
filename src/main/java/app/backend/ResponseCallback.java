/*
 * Adapts an OkHttp callback to the app's listener for requests that return no body. Transport
 * failures go to Backend.respondException. Responses go to Backend.handleErrorResponse first, and
 * Backend.finishResponseEmpty is called only when that returns false.
 */
package app.backend;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class ResponseCallback implements Callback {

    public final Backend handler;
    public final app.ui.Callback listener;

    public ResponseCallback( Backend handler, app.ui.Callback listener) {

        this.handler = handler;
        this.listener = listener;
    }

    @Override
    public void onFailure(Call call, IOException e) {

        Backend.respondException(handler, e, listener);
    }

    @Override
    public void onResponse( Call call, Response response ) {

        if( Backend.handleErrorResponse(handler, response, listener) )
            return;

        Backend.finishResponseEmpty( handler, response, listener);
    }
}
