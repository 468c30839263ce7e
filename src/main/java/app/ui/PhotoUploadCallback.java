/*
 * Runs after a photo upload to a signed URL and picks the next backend step. If the backend is not
 * logged in, the upload screen finishes with status offline. Otherwise mode 0 fetches the signed
 * photo and mode 1 replaces the profile photo using the content type. Each step passes this object
 * to a listener that closes the screen.
 */
package app.ui;

import app.backend.Backend;
import com.solmetec.dice.Logger;
import com.solmetec.dice.PhotoUploadActivity;

public class PhotoUploadCallback implements Callback {
    public final int mode;
    public final String url;
    public final String contentType;
    public final Backend api;
    public final PhotoUploadTask owner;

    public PhotoUploadCallback(PhotoUploadTask owner, int mode, Backend api, String url, String contentType) {
        this.owner = owner;
        this.mode = mode;
        this.api = api;
        this.url = url;
        this.contentType = contentType;
    }

    @Override
    public void onSuccess(Object data) {
        Result result = (Result) data;
        Logger.d("PhotoUploadActivity", "uploading to signed url success");
        if (!Backend.isLoggedIn()) {
            PhotoUploadActivity.finishWithStatus(this.owner.host.activity, "offline");
        } else {
            // A mode other than 0 or 1 starts no follow-up request.
            if (this.mode == 0) {
                this.api.fetchSignedPhoto(this.url, new PhotoUploadSuccessListener(this));
            } else if (this.mode == 1) {
                this.api.replaceProfilePhoto(this.url, this.contentType, new PhotoUploadDoneListener(this));
            }
        }
    }

    @Override
    public void onError(String error) {
        Logger.d("PhotoUploadActivity", "failed uploading to signed url");
        // The error text becomes the finishing status of the upload screen.
        PhotoUploadActivity.finishWithStatus(this.owner.host.activity, error);
    }
}
