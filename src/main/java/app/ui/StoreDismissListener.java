/*
 * Clears the store's stored error dialog reference when that dialog is dismissed, so the activity
 * no longer holds a dialog that is gone.
 */
package app.ui;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.solmetec.dice.StoreActivity;

public class StoreDismissListener implements DialogInterface.OnDismissListener {
    public final StoreActivity activity;

    public StoreDismissListener(StoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        StoreActivity.setErrorDialog(activity, (AlertDialog) null);
    }
}
