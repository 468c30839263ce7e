/*
 * Clears the store activity's stored error dialog once that dialog is dismissed and leaves the
 * activity open.
 */
package app.ui;

import android.content.DialogInterface;

import com.solmetec.dice.PremiumStoreActivity;

public class PremiumStoreDismissListener implements DialogInterface.OnDismissListener {
    public final PremiumStoreActivity activity;

    public PremiumStoreDismissListener(PremiumStoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface arg0) {
        PremiumStoreActivity.setErrorDialog(activity, null);
    }
}
