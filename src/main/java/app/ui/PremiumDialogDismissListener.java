/*
 * Clears the store activity's progress dialog reference on dismiss, so the activity drops its hold
 * on the closed dialog. The dismissed dialog itself is not inspected.
 */
package app.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.solmetec.dice.PremiumStoreActivity;

public class PremiumDialogDismissListener implements DialogInterface.OnDismissListener {
    public final PremiumStoreActivity activity;

    public PremiumDialogDismissListener(PremiumStoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        PremiumStoreActivity.setProgressDialog(activity, (ProgressDialog) null);
    }
}
