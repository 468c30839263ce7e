/*
 * Ends sign-up after the photo upload started by PhotoUploadRunnable2. Both success and failure
 * dismiss the progress dialog, set RESULT_OK and finish the activity, so the caller sees RESULT_OK
 * either way.
 */
package app.ui;

import android.app.Activity;

import app.backend.Backend;
import com.solmetec.dice.Logger;

public class SignedUrlUploadCallback implements Callback
{
    public final PhotoUploadRunnable2 task;

    public SignedUrlUploadCallback(PhotoUploadRunnable2 task)
    {
        this.task = task;
    }

    @Override
    public void onSuccess(Object result)
    {
        Logger.d("SignUpActivity", "validateSignedPending url=" + task.url + " file=" + task.file);
        // The pending photo is fetched whenever there is a backend; the activity finishes either
        // way.
        if (Backend.instance != null)
        {
            // After a successful upload, the pending photo is requested by the file name the task
            // was given.
            Backend.instance.fetchPendingPhoto(task.file);
        }

        task.callback.owner.activity.dismissProgressDialog();
        task.callback.owner.activity.setResult(Activity.RESULT_OK);
        task.callback.owner.activity.finish();
    }

    @Override
    public void onError(String msg)
    {
        task.callback.owner.activity.dismissProgressDialog();
        task.callback.owner.activity.setResult(Activity.RESULT_OK);
        task.callback.owner.activity.finish();
    }
}
