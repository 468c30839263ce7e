/*
 * Clears the activity's stored chooser dialog when that dialog is dismissed, so the activity no
 * longer holds a dismissed dialog.
 */
package app.ui;

import android.content.DialogInterface;

import com.solmetec.dice.MissingProfilePhotoActivity;

public class MissingPhotoDismissListener implements DialogInterface.OnDismissListener {
    public final MissingProfilePhotoActivity activity;

    public MissingPhotoDismissListener(MissingProfilePhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        MissingProfilePhotoActivity.setChooserDialog(activity, null);
    }
}
