/*
 * Dialog button handler that finishes the premium store activity whichever button was pressed.
 */
package app.ui;

import android.content.DialogInterface;

import com.solmetec.dice.PremiumStoreActivity;

public class PremiumStoreCloseListener implements DialogInterface.OnClickListener {
    public final PremiumStoreActivity activity;

    public PremiumStoreCloseListener(PremiumStoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.activity.finish();
    }
}
