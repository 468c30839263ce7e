/*
 * Final step after fetching the signed photo. It closes the upload screen the same way as the
 * replacement step: RESULT_OK on success, and the error text through finishWithStatus on failure.
 */
package app.ui;

import android.app.Activity;

import com.solmetec.dice.PhotoUploadActivity;

public class PhotoUploadSuccessListener implements Callback {
    public final PhotoUploadCallback owner;

    public PhotoUploadSuccessListener(PhotoUploadCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(Object data) {
        Result result = (Result) data;
        this.owner.owner.host.activity.dismissProgressDialog();
        this.owner.owner.host.activity.setResult(Activity.RESULT_OK);
        this.owner.owner.host.activity.finish();
    }

    @Override
    public void onError(String error) {
        PhotoUploadActivity.finishWithStatus(this.owner.owner.host.activity, error);
    }
}
