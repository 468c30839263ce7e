/*
 * Consumes a page of groups through the UI callback interface rather than OkHttp. onSuccess
 * expects a Result whose data is a JSONObject with a "data" array and optional "page_prev" and
 * "page_next" cursors. The page is merged into the session, a FinishLoadingGroups event is posted,
 * and Backend.setRefreshing(client, true) is called. Every path, including parse failures and
 * onError, ends with that same event and call, and failures flag the session to query groups
 * again.
 */
package app.backend;

import app.ui.Result;

import com.solmetec.dice.Event;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupListCallback implements app.ui.Callback {
    public final Backend client;
    public final User2 session;

    public GroupListCallback(Backend client, User2 session) {
        this.client = client;
        this.session = session;
    }

    @Override
    public void onSuccess(Object data) {
        // These casts sit outside the try, so a Result of another shape throws to the caller
        // instead of reaching the catch.
        Result result = (Result) data;
        JSONObject jsonObject = (JSONObject) result.data;
        try {
            // Missing cursor keys become null rather than throwing, so a page without them still
            // merges.
            Long prevPage = jsonObject.has("page_prev") ? jsonObject.getLong("page_prev") : null;
            Long nextPage = jsonObject.has("page_next") ? jsonObject.getLong("page_next") : null;
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            if (jsonArray.length() > 0) {
                ChatGroup newestGroup = ChatGroup.fromJson(jsonArray.getJSONObject(0));
                // The newest group does not match the next page marker: drop the cached list and query again.
                if (nextPage != null && newestGroup.updatedAt.getTime() != nextPage) {
                    // Clearing the groups and both cursors discards the cache, but addGroups below
                    // still runs, so the list restarts from this page.
                    User2 user = session;
                    user.groups.clear();
                    user.nextCursorEnd = null;
                    user.nextCursor = null;
                    session.setNeedsQueryGroups(true, "has more groups to update");
                }
            }
            session.addGroups(jsonObject.getJSONArray("data"), prevPage, nextPage);
            EventBus.getDefault().post(new Event.FinishLoadingGroups());
            Backend.setRefreshing(client, true);
        } catch (Exception e) {
            session.setNeedsQueryGroups(true, "query failed after login");
            EventBus.getDefault().post(new Event.FinishLoadingGroups());
            Backend.setRefreshing(client, true);
        }
    }

    @Override
    public void onError(String name) {
        session.setNeedsQueryGroups(true, "query failed after login");
        EventBus.getDefault().post(new Event.FinishLoadingGroups());
        Backend.setRefreshing(client, true);
    }
}
