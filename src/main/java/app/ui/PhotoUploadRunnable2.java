/*
 * Uploads the sign-up photo to a signed URL as the last sign-up step and leaves finishing
 * SignUpActivity to SignedUrlUploadCallback. That callback reads back the url and file kept here
 * for logging and for the pending-photo fetch.
 */
package app.ui;

import android.app.Activity;

import app.backend.Backend;
import com.solmetec.dice.Logger;
import com.solmetec.dice.SignUpActivity;

public class PhotoUploadRunnable2 implements Runnable
{
    public final SignUpCallback callback;
    public final String url;
    public final String file;

    public PhotoUploadRunnable2(SignUpCallback callback, String url, String file)
    {
        this.callback = callback;
        this.url = url;
        this.file = file;
    }

    @Override
    public void run()
    {
        byte[] bytes = SignUpActivity.readPhotoBytes(callback.owner.activity);
        // With no photo, or without a backend, the upload is skipped and sign-up still finishes with
        // RESULT_OK.
        if (bytes == null || Backend.instance == null)
        {
            callback.owner.activity.dismissProgressDialog();
            callback.owner.activity.setResult(Activity.RESULT_OK);
            callback.owner.activity.finish();
            return;
        }
        Logger.d("SignUpActivity", "uploadPhotoToSignedUrl url=" + url + " file=" + file);
        // The activity is not finished here; the callback does that on both success and error.
        Backend.instance.uploadBytes(url, bytes, new SignedUrlUploadCallback(this));
    }
}
