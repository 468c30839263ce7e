/*
 * Clears the store activity's stored alert dialog on dismissal and, unlike the other store dismiss
 * listeners, leaves the activity open.
 */
package app.ui;

import android.content.DialogInterface;

import com.solmetec.dice.StoreActivity;

public class StoreResetDismissListener implements DialogInterface.OnDismissListener {
    public final StoreActivity activity;

    public StoreResetDismissListener(StoreActivity inst) {
        activity = inst;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        StoreActivity.setAlertDialog(activity, null);
    }
}
