/*
 * When the upload progress dialog is dismissed, clears the activity's reference to it so the
 * closed dialog is not kept.
 */
package app.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.solmetec.dice.PhotoUploadActivity;

public class PhotoUploadDismissListener implements DialogInterface.OnDismissListener {
    public final PhotoUploadActivity activity;

    public PhotoUploadDismissListener(PhotoUploadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        PhotoUploadActivity.setProgressDialog(activity, (ProgressDialog) null);
    }
}
