/*
 * Relays the result of uploadBytes to the UploadCallback's original callback. Success goes through
 * finishResponseEmpty and an error message is wrapped in an Exception; neither has a response.
 */
package app.backend;

import app.ui.Callback;

public class SignedUrlCallback implements Callback {
    public final UploadCallback owner;

    public SignedUrlCallback(UploadCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(Object ret) {
        Backend.finishResponseEmpty(owner.backend, null, owner.callback);
    }

    @Override
    public void onError(String error) {
        Backend.respondException(owner.backend, null, owner.callback, new Exception(error));
    }
}
