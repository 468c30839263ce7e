package app.backend;

import java.io.IOException;

import org.json.JSONObject;

import app.ui.ResultListener;
import j.Call;
import j.Callback;
import j.Response;

/**
 * Like ContentCallback, but updates the global CurrentUser.instance instead of an injected user.
 */
public class CurrentUserContentCallback implements Callback {
    public final Backend manager;
    public final ResultListener listener;

    public CurrentUserContentCallback(Backend manager, ResultListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Backend.respondException(manager, e, listener);
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (Backend.handleErrorResponse(manager, response, listener)) return;
        try {
            String body = response.body.string();
            JSONObject json = new JSONObject(body);

            CurrentUser user = CurrentUser.instance;
            // With no current user the result is reported as "data_exception", and null is passed
            // in place of the response.
            if (user == null) {
                Backend.respondException(manager, null, listener, new Exception("data_exception"));
                return;
            }

            // A missing "content" key throws and is reported through the catch below.
            user.content.update(json.getJSONObject("content"));
            Backend.finishResponseEmpty(manager, response, listener);
        } catch (Exception e) {
            Backend.respondException(manager, response, listener, e);
        }
    }
}
