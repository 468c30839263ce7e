/*
 * Completes a mark-read request. Once handleErrorResponse returns false, the chat id is recorded
 * in the user's readIds, and only then does finishResponseEmpty report to the UI callback. A
 * transport failure leaves local read state untouched.
 */
package app.backend;

import app.ui.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public class MarkReadCallback implements okhttp3.Callback {
    public final Backend backend;
    public final Callback callback;
    public final User2 user;
    public final String chatId;

    public MarkReadCallback(Backend backend2, Callback callback2, User2 user2, String chatId2) {
        this.backend = backend2;
        this.callback = callback2;
        this.user = user2;
        this.chatId = chatId2;
    }

    @Override
    public void onFailure(final Call call, final IOException e) {
        Backend.respondException(this.backend, e, this.callback);
    }

    @Override
    public void onResponse(final Call call, final Response response) {
        if (!Backend.handleErrorResponse(this.backend, response, this.callback)) {
            // Local state changes only after the server response has passed the error check.
            this.user.markRead(this.chatId);
            Backend.finishResponseEmpty(this.backend, response, this.callback);
        }
    }
}
