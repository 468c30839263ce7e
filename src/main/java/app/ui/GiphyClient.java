/*
 * Issues asynchronous GET requests through one OkHttp client and returns results to the main
 * thread. fetch and searchGifs enqueue calls whose OkHttp callbacks run on a background thread;
 * fetch's handler ends in respondSuccess or respondError, which close the response body and post
 * the Callback through a Handler on the main looper. Callers normally reach the client through
 * getInstance, so its connection pool is shared.
 */
package app.ui;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.solmetec.dice.Logger;
import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.util.concurrent.TimeUnit;

public class GiphyClient {
    public static GiphyClient instance;
    public Handler handler;
    public OkHttpClient httpClient;

    public GiphyClient() {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        // Keeps up to 20 idle connections, each for two minutes, to reuse between requests.
        clientBuilder.connectionPool(new ConnectionPool(20, 2L, TimeUnit.MINUTES));
        // When a local server is configured, every request passes through Backend.toLocalServer
        // before it is sent.
        if (app.backend.Backend.localServer != null) clientBuilder.addInterceptor(app.backend.Backend::toLocalServer);
        this.httpClient = clientBuilder.build();
        // Callbacks are posted to this handler so UI code can touch views directly.
        this.handler = new Handler(Looper.getMainLooper());
    }

    public static GiphyClient getInstance() {
        if (instance == null) {
            instance = new GiphyClient();
        }
        return instance;
    }

    public void fetch(String url, Callback<Result> callback) {
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.get();
        Request request = requestBuilder.build();
        this.httpClient.newCall(request).enqueue(new UrlResponseHandler(this, callback));
    }

    public void searchGifs(NamedList item, Callback<Result> callback) {
        // Asks for at most 18 results; the list key is URL-encoded, so "good morning" becomes
        // good%20morning in the query.
        String url = "http://api.giphy.com/v1/gifs/search?api_key=YOUR_GIPHY_API_KEY&limit=18&q=" + Uri.encode(item.key);
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.get();
        Request request = requestBuilder.build();
        this.httpClient.newCall(request).enqueue(new GiphyResponseCallback(this, callback, item));
    }

    /**
     * Closing the body releases the pooled connection; a failure to close is only logged so the
     * callback still fires.
     */
    public final void respondError(Response response, Callback<Result> callback, Exception error) {
        Logger.d("UrlRequest", "respondError: " + error);
        if (response != null) {
            try {
                response.body().close();
            } catch (Exception closeError) {
                Logger.d("UrlRequest", "close failed " + closeError.toString());
            }
        }
        // Callbacks are delivered on the main thread
        if (callback != null) {
            this.handler.post(new FailureNotifier(this, callback, error));
        }
    }

    /**
     * A null callback means the result is dropped after the body is closed.
     */
    public final void respondSuccess(Response response, Callback<Result> callback, Result result) {
        if (response != null) {
            try {
                response.body().close();
            } catch (Exception error) {
                Logger.d("UrlRequest", "close failed");
            }
        }
        if (callback != null) {
            this.handler.post(new CallbackRunner(this, callback, result));
        }
    }
}
