/*
 * On dismissal, the activity's alert dialog field is set to null and then the store activity is
 * finished, so closing the dialog closes the store screen.
 */
package app.ui;

import android.content.DialogInterface;

import com.solmetec.dice.StoreActivity;

public class StoreFinishDismissListener implements DialogInterface.OnDismissListener {
    public final StoreActivity activity;

    public StoreFinishDismissListener(StoreActivity inst) {
        activity = inst;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        StoreActivity.setAlertDialog(activity, null);
        activity.finish();
    }
}
