/*
 * First step of an upload. The server reply carries a signed_url, and the held bytes are then sent
 * there with uploadBytes, with SignedUrlCallback reporting the final result. A missing signed_url
 * or unreadable body goes to respondException along with the response.
 */
package app.backend;

import app.ui.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class UploadCallback implements okhttp3.Callback {
    public final Backend backend;
    public final Callback callback;
    /**
     * Payload kept until the signed URL arrives.
     */
    public final byte[] data;

    public UploadCallback(Backend backend2, Callback callback2, byte[] data2) {
        this.backend = backend2;
        this.callback = callback2;
        this.data = data2;
    }

    @Override
    public void onFailure(final Call call, final IOException e) {
        Backend.respondException(this.backend, e, this.callback);
    }

    @Override
    public void onResponse(final Call call, final Response response) {
        if (!Backend.handleErrorResponse(this.backend, response, this.callback)) {
            try {
                String signedUrl = new JSONObject(response.body().string()).getString("signed_url");
                this.backend.uploadBytes(signedUrl, this.data, new SignedUrlCallback(this));
            } catch (Exception e) {
                Backend.respondException(this.backend, response, this.callback, e);
            }
        }
    }
}
