/*
 * Reads a signed upload location from a reply and delivers it as a map with the keys "signed_url"
 * and "signed_file". An HTTP error is also tracked as an analytics event. Any non-error reply
 * marks the session restricted before parsing. A parse failure still finishes with an empty Result
 * rather than an error, so the callback must handle a Result with no map.
 */
package app.backend;

import app.ui.Analytics;
import app.ui.Result;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public class UploadUrlCallback implements Callback {
    public final Backend client;
    public final app.ui.Callback callback;
    public final User2 session;

    public UploadUrlCallback(Backend client, app.ui.Callback callback, User2 session) {
        this.client = client;
        this.callback = callback;
        this.session = session;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Backend.respondException(client, e, callback);
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (Backend.handleErrorResponse(client, response, callback)) {
            Analytics.getInstance().track(Analytics.Event.ERROR_REGISTER_SVR);
            return;
        }
        // Set even when parsing fails below.
        session.restricted = true;
        try {
            String data = response.body().string();
            JSONObject jsonObject = new JSONObject(data);

            Map<String, String> urlmap = new HashMap<>();
            urlmap.put("signed_url", jsonObject.getString("signed_url"));
            urlmap.put("signed_file", jsonObject.getString("signed_file"));
            Backend.finishResponse(client, response, callback, new Result(urlmap));
        } catch (Exception e) {
            e.printStackTrace();
            Backend.finishResponse(client, response, callback, new Result());
        }
    }
}
