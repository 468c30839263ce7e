/*
 * Turns a feed response into the panel's online-user list and, on every path, ends by calling
 * showOnlineResult with the caller's FeedCallback. A response whose date equals the panel's last
 * update is treated as unchanged and leaves the list alone. Otherwise the "data" array is parsed,
 * the current user is dropped, the list is replaced and lastUpdate advances; any failure reports
 * "data_exception".
 */
package app.ui;

import android.view.View;

import com.solmetec.dice.NetworkManager;

import java.util.ArrayList;
import java.util.List;

import app.backend.User2;
import app.backend.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedResponseHandler implements Callback<Result> {
    public final PeoplePanel panel;
    public final FeedCallback callback;

    public FeedResponseHandler(PeoplePanel inst, FeedCallback cb) {
        panel = inst;
        callback = cb;
    }

    @Override
    public void onSuccess(Result data) {
        // The KeepAlive event is posted first, even when the body later turns out to be malformed.
        de.greenrobot.event.EventBus.getDefault().post(new NetworkManager.KeepAlive());

        try {
            // The body is parsed before the date check, so an unparsable body reports
            // "data_exception" even when the date matches.
            JSONObject json = new JSONObject((String) data.data);

            if (PeoplePanel.getLastUpdate(this.panel) != null && data.date != null
                    && PeoplePanel.getLastUpdate(this.panel).getTime() == data.date.getTime()) {

                this.panel.showOnlineResult(null, this.callback);
                return;
            }

            List<UserInfo> newBuddies = new ArrayList<UserInfo>();
            JSONArray array = json.getJSONArray("data");

            for (int i = 0; i < array.length(); i++) {
                try {
                    // A single bad entry is logged and skipped instead of failing the whole feed.
                    UserInfo info = UserInfo.fromJson(array.getJSONObject(i));
                    if (!info.uid.equals(User2.instance.userId)) {
                        newBuddies.add(info);
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }

            // The old list is cleared only after every entry has been read, so a missing "data"
            // array leaves the previous users in place.
            this.panel.onlineUsers.clear();

            if (json.has("has_more")) {
                // The footer shows only when the server reports more users and the adapter is in
                // show-all mode.
                Boolean hasMore = json.getBoolean("has_more") && this.panel.onlineAdapter != null
                        && this.panel.onlineAdapter.showAll;
                PeoplePanel.getFooterView(this.panel).setVisibility(hasMore ? View.VISIBLE : View.GONE);

                // Trims the list to a multiple of three when more users follow: 10 users leave a
                // leftover of 1 and keep 9; lists of three or fewer are never trimmed.
                int leftover = newBuddies.size() % 3;
                if (hasMore && newBuddies.size() > 3 && leftover != 0) {
                    for (int i = 0; i < leftover; i++) {
                        newBuddies.remove(newBuddies.size() - 1);
                    }
                }
            } else {
                PeoplePanel.getFooterView(this.panel).setVisibility(View.GONE);
            }

            if (newBuddies.size() > 0) {
                this.panel.onlineUsers.addAll(newBuddies);
            }

            // lastUpdate is set only on this successful path, so a failed parse keeps the previous
            // date for the next comparison.
            this.panel.lastUpdate = data.date;

        } catch (Exception ex) {
            ex.printStackTrace();
            this.panel.showOnlineResult("data_exception", this.callback);
            return;
        }

        this.panel.showOnlineResult(null, this.callback);
    }

    @Override
    public void onError(String message) {
        this.panel.showOnlineResult(message, this.callback);
    }
}
