/*
 * Fetches one group's details. The reply body is parsed into a ChatGroup, added to the User2
 * session passed at construction, and then delivered in a Result. HTTP errors and network failures
 * are reported through Backend's helpers.
 */
package app.backend;

import app.ui.Result;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public class GroupInfoCallback implements Callback {
    public final Backend client;
    public final app.ui.Callback callback;
    public final User2 session;

    public GroupInfoCallback(Backend client, app.ui.Callback callback, User2 session) {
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
            return;
        }
        try {
            String data = response.body().string();
            JSONObject jsonObject = new JSONObject(data);
            ChatGroup group = ChatGroup.fromJson(jsonObject);
            // The group is stored in the session before the callback runs, so the UI finds it
            // already cached. A parse or add failure skips delivery and reports the exception.
            session.addGroup(group);
            Backend.finishResponse(client, response, callback, new Result(group));
        } catch (Exception e) {
            Backend.respondException(client, response, callback, e);
        }
    }
}
