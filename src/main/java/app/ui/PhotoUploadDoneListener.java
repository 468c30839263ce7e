/*
 * Final step of replacing the profile photo. Success dismisses the progress dialog and finishes
 * the upload screen with RESULT_OK; an error finishes it through finishWithStatus with the error
 * text.
 */
package app.ui;

import android.app.Activity;

import com.solmetec.dice.PhotoUploadActivity;

public class PhotoUploadDoneListener implements Callback {
    public final PhotoUploadCallback owner;

    public PhotoUploadDoneListener(PhotoUploadCallback photoUploadCallback) {
        this.owner = photoUploadCallback;
    }

    @Override
    public void onSuccess(Object data) {
        Result result = (Result) data;
        // owner.owner.host leads from the upload callback through its task to the upload activity.
        this.owner.owner.host.activity.dismissProgressDialog();
        this.owner.owner.host.activity.setResult(Activity.RESULT_OK);
        this.owner.owner.host.activity.finish();
    }

    @Override
    public void onError(String error) {
        PhotoUploadActivity.finishWithStatus(this.owner.owner.host.activity, error);
    }
}
