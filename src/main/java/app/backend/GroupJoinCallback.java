/*
 * Completes a group join. The reply carries a "group" object and the user's new "clover" balance.
 * The group is parsed, the balance is written to the session, and the Result is delivered. Only
 * after that is client.markProfileViewed called with the groupId given at construction.
 */
package app.backend;

import app.ui.Result;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public class GroupJoinCallback implements Callback {
    public final Backend client;
    public final app.ui.Callback callback;
    public final User2 session;
    public final String groupId;

    public GroupJoinCallback(Backend client, app.ui.Callback callback, User2 session, String groupId) {
        this.client = client;
        this.callback = callback;
        this.session = session;
        this.groupId = groupId;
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
            String body = response.body().string();
            JSONObject jsonObject = new JSONObject(body);
            ChatGroup group = ChatGroup.fromJson(jsonObject.getJSONObject("group"));
            // A missing "clover" key throws before finishResponse, so the callback gets an error
            // even when the group parsed.
            session.clover = jsonObject.getInt("clover");
            Backend.finishResponse(client, response, callback, new Result(group));
            // Runs only after the result has been delivered.
            client.markProfileViewed(groupId);
        } catch (Exception e) {
            Backend.respondException(client, response, callback, e);
        }
    }
}
