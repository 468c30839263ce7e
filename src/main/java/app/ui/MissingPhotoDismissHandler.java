/*
 * Dismiss handler that clears the activity's stored dialog reference once the dialog closes, so it
 * does not keep pointing at a dismissed dialog; the activity stays open.
 */
package app.ui;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.solmetec.dice.MissingProfilePhotoActivity;

public class MissingPhotoDismissHandler implements DialogInterface.OnDismissListener {
    public final MissingProfilePhotoActivity activity;

    public MissingPhotoDismissHandler(MissingProfilePhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        MissingProfilePhotoActivity.setDialog(activity, (AlertDialog)null);
    }
}
