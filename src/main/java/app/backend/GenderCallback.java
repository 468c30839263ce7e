/*
 * Handles the reply to a gender request. Once handleErrorResponse returns false, the body's gender
 * integer is copied onto the shared User2.instance, if one exists, and incorrectGender is cleared.
 * Parse failures are only printed, and finishResponseEmpty runs either way.
 */
package app.backend;

import app.ui.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class GenderCallback implements okhttp3.Callback {
    public final Backend backend;
    public final Callback callback;

    public GenderCallback(Backend backend2, Callback callback2) {
        this.backend = backend2;
        this.callback = callback2;
    }

    @Override
    public void onFailure(final Call call, final IOException e) {
        Backend.respondException(this.backend, e, this.callback);
    }

    @Override
    public void onResponse(final Call call, final Response response) {
        if (!Backend.handleErrorResponse(this.backend, response, this.callback)) {
            try {
                JSONObject file = new JSONObject(response.body().string());
                // Writes to the static instance rather than a user handed in, so nothing changes
                // when no user is loaded.
                User2 user = User2.instance;
                if (user != null) {
                    user.gender = file.getInt("gender");
                    user.incorrectGender = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Backend.finishResponseEmpty(this.backend, response, this.callback);
        }
    }
}
