/*
 * Dismiss handler that clears the premium store activity's validation dialog reference once that
 * dialog closes, so the activity does not keep hold of a closed dialog.
 */
package app.ui;

import android.content.DialogInterface;

import com.solmetec.dice.PremiumStoreActivity;

public class PremiumStoreDialogDismissListener implements DialogInterface.OnDismissListener {
    public final PremiumStoreActivity activity;

    public PremiumStoreDialogDismissListener(PremiumStoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        PremiumStoreActivity.setValidationDialog(this.activity, null);
    }
}
