/*
 * Callback for a request for a page of message groups in the message list. On success it adds the
 * returned groups to the user, along with the optional previous and next page markers. It
 * refreshes the list when addGroups returns true or a refresh was requested. On failure it may
 * flag the user to query groups again and posts an error message. Both paths clear the loading and
 * fetching flags and hide the progress view.
 */
package app.ui;

import android.app.Activity;
import android.view.View;

import app.backend.Backend;
import app.backend.User2;

import com.solmetec.dice.App;
import com.solmetec.dice.MessageListFragment;
import com.solmetec.dice.R;

import org.json.JSONObject;

public class MessageLoadCallback implements Callback {
    public final MessageListFragment fragment;
    public final User2 user;
    public final boolean refreshOnSuccess;
    public final boolean showErrorOnFailure;

    public MessageLoadCallback(MessageListFragment fragment, User2 user2, boolean refreshOnSuccess, boolean showErrorOnFailure) {
        this.fragment = fragment;
        this.user = user2;
        this.refreshOnSuccess = refreshOnSuccess;
        this.showErrorOnFailure = showErrorOnFailure;
    }

    @Override
    public void onSuccess(Object response) {
        JSONObject obj = (JSONObject) ((Result) response).data;
        try {
            // A missing page key becomes null rather than an error, so a response without one of
            // these keys still parses.
            Long pagePrev = obj.has("page_prev") ? Long.valueOf(obj.getLong("page_prev")) : null;
            Long pageNext = obj.has("page_next") ? Long.valueOf(obj.getLong("page_next")) : null;
            // A missing data array or a non-numeric page value throws a JSON error into the catch
            // below.
            Boolean result = Boolean.valueOf(user.addGroups(obj.getJSONArray("data"), pagePrev, pageNext));
            if (result || refreshOnSuccess) {
                MessageListFragment.refreshList(this.fragment);
            }
        } catch (Exception e) {
            // A parse failure is handled like a network error: the user is marked for a new group
            // query only if showErrorOnFailure is set and no query is already pending.
            if (this.showErrorOnFailure && !this.user.needsQueryGroups) {
                this.user.setNeedsQueryGroups(true, "querying failed");
            }
            App.postActivityInt(this.fragment.getActivity(), R.string.message_data_failed);
        }
        // These steps run after both the success branch and the parse-failure branch, so a bad
        // response still takes the fragment out of its loading and fetching states.
        MessageListFragment.setLoading(this.fragment, false);
        MessageListFragment.getProgressView(this.fragment).setVisibility(View.GONE);
        MessageListFragment.setFetching(this.fragment, false);
    }

    @Override
    public void onError(String message) {
        MessageListFragment.setLoading(this.fragment, false);
        if (this.showErrorOnFailure && !this.user.needsQueryGroups) {
            this.user.setNeedsQueryGroups(true, "querying failed");
        }
        MessageListFragment.getProgressView(this.fragment).setVisibility(View.GONE);
        // Unlike the parse-failure path, this path shows the error message only when the user is
        // logged in and the host activity exists and is not finishing.
        if (Backend.isLoggedIn() && MessageListFragment.getHostActivity(this.fragment) != null
                && !((Activity) MessageListFragment.getHostActivity(this.fragment)).isFinishing()) {
            App.postActivityInt(this.fragment.getActivity(), R.string.message_data_failed);
        }
        MessageListFragment.setFetching(this.fragment, false);
    }
}
