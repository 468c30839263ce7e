/*
 * Fetches the app version record and stores its Android entry. A 200 body must contain an "aos"
 * object with version and update_required. These fill a new version info map, which SignInCallback
 * checks through isUpdateRequired. Unlike the other callbacks this one skips handleErrorResponse
 * and reports the fixed codes request_fail, data_exception or download_failed.
 */
package app.backend;

import app.ui.Callback;

import com.solmetec.dice.Logger;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class VersionCallback implements okhttp3.Callback {
    public final Backend backend;
    public final Callback callback;

    public VersionCallback(Backend backend2, Callback callback2) {
        this.backend = backend2;
        this.callback = callback2;
    }

    @Override
    public void onFailure(final Call call, final IOException e) {
        this.callback.onError("request_fail");
    }

    @Override
    public void onResponse(final Call call, final Response response) {
        if (response.code() == 200) {
            try {
                JSONObject version = new JSONObject(response.body().string()).getJSONObject("aos");
                String androidVersion = version.getString("version");
                boolean updateRequired = version.getBoolean("update_required");
                // A fresh map on each fetch, so no keys from an earlier fetch remain.
                Backend.setVersionInfo(this.backend, new HashMap());
                Backend.getVersionInfo(this.backend).put("version", androidVersion);
                Backend.getVersionInfo(this.backend).put("update_required", updateRequired);
                this.callback.onSuccess(null);
                Logger.d("Backend", "downloaded");
            } catch (Exception e) {
                this.callback.onError("data_exception");
            }
        } else {
            this.callback.onError("download_failed");
        }
        // The body is closed on every response path, including non-200 and parse failures; a
        // failing close is only logged.
        try {
            response.body().close();
        } catch (final Exception e2) {
            Logger.d("Backend", "close failed");
        }
    }
}
