/*
 * Reads a match response for userId. When matched is true, it updates the badge from the same
 * JSON, adds the returned ChatGroup to the settings and reports Result(true); otherwise it reports
 * Result(false). After either branch the profile is marked as viewed.
 */
package app.backend;

import java.io.IOException;

import org.json.JSONObject;

import app.ui.Result;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class GroupMatchCallback implements Callback {
    public final Backend manager;
    public final app.ui.Callback listener;
    public final User2 settings;
    public final String userId;

    public GroupMatchCallback(Backend manager, app.ui.Callback listener, User2 settings, String userId) {
        this.manager = manager;
        this.listener = listener;
        this.settings = settings;
        this.userId = userId;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Backend.respondException(manager, e, listener);
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (Backend.handleErrorResponse(manager, response, listener)) return;
        try {
            String body = response.body().string();
            JSONObject json = new JSONObject(body);

            // getBoolean throws when matched is absent or not boolean, which sends control to the
            // outer catch so the profile is not marked viewed.
            if (json.getBoolean("matched")) {
                // Failures while building the group are reported as data_exception rather than as
                // the underlying error, and execution still continues to markProfileViewed.
                try {
                    manager.updateBadge(json);
                    ChatGroup group = ChatGroup.fromJson(json.getJSONObject("group"));
                    settings.addGroup(group);
                    Backend.finishResponse(manager, response, listener, new Result(true));
                } catch (Exception e) {
                    Backend.respondException(manager, response, listener, new Exception("data_exception"));
                }
            } else {
                Backend.finishResponse(manager, response, listener, new Result(false));
            }

            manager.markProfileViewed(userId);
        } catch (Exception e) {
            Backend.respondException(manager, response, listener, e);
        }
    }
}
