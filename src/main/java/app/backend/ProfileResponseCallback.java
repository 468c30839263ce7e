/*
 * Turns a profile response into a User and hands it to the fetcher's listener as a Result. When
 * the fetcher carries a ChatGroup, the user is marked grouped and its acl is reconciled with the
 * group peer's. A blocked user is marked seen in the settings. On success the preference under the
 * request url is removed, so the next fetch may use the cache again.
 */
package app.backend;

import java.io.IOException;

import org.json.JSONObject;

import app.ui.Result;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class ProfileResponseCallback implements Callback {
    public final ProfileFetcher parent;
    public final String url;

    public ProfileResponseCallback(ProfileFetcher parent, String url) {
        this.parent = parent;
        this.url = url;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Backend.respondException(parent.manager, e, parent.listener);
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (Backend.handleErrorResponse(parent.manager, response, parent.listener)) return;
        try {
            String body = response.body().string();
            JSONObject json = new JSONObject(body);

            User user = User.fromJson(json);
            if (user != null) {
                // copy peer.acl -> user.acl
                if (parent.group != null) {
                    if (!user.grouped) {
                        user.grouped = true;
                    }

                    // If the user has no acl it takes the peer's; if both exist and differ, both
                    // are set to true, so a peer true and a user false leave both true.
                    if (parent.group.peer.acl != null) {
                        if (user.acl == null) {
                            user.acl = parent.group.peer.acl;
                        } else if (user.acl != parent.group.peer.acl) {
                            parent.group.peer.acl = true;
                            user.acl = true;
                        }
                    }
                }

                if (user.blocked) {
                    parent.settings.markSeen(parent.userId);
                }

                parent.manager.removePreference(url);

                Backend.finishResponse(parent.manager, response, parent.listener, new Result(user));
            } else {
                // A body that parses as JSON but yields no user is reported as an error, and the
                // url preference is kept.
                Backend.respondException(parent.manager, response, parent.listener, new Exception("Friend.create failed"));
            }
        } catch (Exception e) {
            Backend.respondException(parent.manager, response, parent.listener, e);
        }
    }
}
