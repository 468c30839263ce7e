/*
 * When the alert dialog is dismissed, clears the store activity's stored dialog reference and then
 * finishes the activity, so dismissing the alert also closes the store.
 */
package app.ui;

import android.content.DialogInterface;

import com.solmetec.dice.StoreActivity;

public class StoreCloseDismissListener implements DialogInterface.OnDismissListener {
    public final StoreActivity activity;

    public StoreCloseDismissListener(StoreActivity inst) {
        activity = inst;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        StoreActivity.setAlertDialog(activity, null);
        activity.finish();
    }
}
