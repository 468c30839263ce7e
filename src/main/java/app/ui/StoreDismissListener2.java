/*
 * When the dialog is dismissed, sets the StoreActivity's stored progress dialog to null, so it no
 * longer refers to the dismissed dialog.
 */
package app.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.solmetec.dice.StoreActivity;

public class StoreDismissListener2 implements DialogInterface.OnDismissListener {
    public final StoreActivity activity;

    public StoreDismissListener2(StoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.setProgressDialog((ProgressDialog) null);
    }
}
