/*
 * Continues sign-in once the wrapped step reports success. It stops with update_required when the
 * stored version info says so, and with unknown when no auth request can be built. Otherwise it
 * sends the auth request and hands the reply to SignInResponseCallback. Errors from the step are
 * passed on as error codes.
 */
package app.backend;

import app.ui.Callback;

import okhttp3.Request;

public class SignInCallback implements Callback {
    public final Backend backend;
    public final Callback callback;
    public final User2 user;

    public SignInCallback(Backend backend2, Callback callback2, User2 user2) {
        this.backend = backend2;
        this.callback = callback2;
        this.user = user2;
    }

    @Override
    public void onSuccess(Object ret) {
        if (Backend.isUpdateRequired(this.backend, Backend.getVersionInfo(this.backend))) {
            Backend.respondErrorCode(this.backend, null, "update_required", this.callback);
            return;
        }
        Request authRequest = Backend.getAuthRequest(this.backend);
        if (authRequest == null) {
            Backend.respondErrorCode(this.backend, null, "unknown", this.callback);
            return;
        }
        // Passes itself so the response handler can reach backend, callback and user.
        Backend.getHttpClient(this.backend).newCall(authRequest).enqueue(new SignInResponseCallback(this));
    }

    @Override
    public void onError(String errorMessage) {
        Backend.respondErrorCode(this.backend, null, errorMessage, this.callback);
    }
}
