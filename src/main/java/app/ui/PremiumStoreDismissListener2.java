/*
 * Dismiss handler that clears the premium store activity's error dialog reference when the dialog
 * closes. It works the same way as the validation dialog listener, but for the error dialog slot.
 */
package app.ui;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.solmetec.dice.PremiumStoreActivity;

public class PremiumStoreDismissListener2 implements DialogInterface.OnDismissListener {
    public final PremiumStoreActivity activity;

    public PremiumStoreDismissListener2(PremiumStoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        PremiumStoreActivity.setErrorDialog(this.activity, (AlertDialog) null);
    }
}
