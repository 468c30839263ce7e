/*
 * Checks a profile response and records a preference flag under key in four cases: the request
 * fails, the status is not 200, no user is parsed, or the user is grouped. Whatever the outcome,
 * it then closes the body and, given a callback, asks that ProfileFetcher to fetch the profile.
 */
package app.backend;

import java.io.IOException;

import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class FriendRefreshCallback implements Callback {
    public final Backend service;
    public final String key;
    public final Backend.ExistsCallback callback;

    public FriendRefreshCallback(Backend service, String key, Backend.ExistsCallback callback) {
        this.service = service;
        this.key = key;
        this.callback = callback;
    }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            if (response.code() == 200) {
                String jsonString = response.body().string();
                JSONObject json = new JSONObject(jsonString);
                User user = User.fromJson(json);

                // A 200 with a parsable, ungrouped user is the only case that leaves the flag
                // unset.
                if (user == null || user.grouped) {
                    service.setPreferenceFlag(key);
                }
            } else {
                service.setPreferenceFlag(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The close has its own try, so a failure there is only logged and the follow-up fetch
            // still runs.
            try {
                if (response != null) {
                    response.body().close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (callback != null) {
            ((ProfileFetcher) callback).fetchProfile(true);
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        service.setPreferenceFlag(key);

        if (callback != null) {
            ((ProfileFetcher) callback).fetchProfile(true);
        }
    }
}
