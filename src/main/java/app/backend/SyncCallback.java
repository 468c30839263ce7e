/*
 * Completes a sync request for one user id. After handleErrorResponse returns false, a body with a
 * known positive length is parsed and passed to updateBadge. Then markProfileViewed is called, the
 * id is marked seen in User2, its group and stored messages are deleted, and the callback
 * finishes.
 */
package app.backend;

import app.ui.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class SyncCallback implements okhttp3.Callback {
    public final Backend backend;
    public final Callback callback;
    public final String userId;
    public final User2 user;

    public SyncCallback(Backend backend2, Callback callback2, String userId2, User2 user2) {
        this.backend = backend2;
        this.callback = callback2;
        this.userId = userId2;
        this.user = user2;
    }

    @Override
    public void onFailure(final Call call, final IOException e) {
        Backend.respondException(this.backend, e, this.callback);
    }

    @Override
    public void onResponse(final Call call, final Response response) {
        if (!Backend.handleErrorResponse(this.backend, response, this.callback)) {
            // okhttp reports -1 when the length is unknown, so such a body skips the badge update
            // as an empty one does.
            if (response.body().contentLength() > 0) {
                try {
                    this.backend.updateBadge(new JSONObject(response.body().string()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            this.backend.markProfileViewed(this.userId);
            this.user.markSeen(this.userId);
            // deleteMessages treats the id as a comma-separated list for the database delete.
            this.user.deleteMessages(this.userId);
            Backend.finishResponseEmpty(this.backend, response, this.callback);
        }
    }
}
