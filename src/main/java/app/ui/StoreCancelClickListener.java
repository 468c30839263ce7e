/*
 * Dialog button handler that closes the store with RESULT_CANCELED, which the caller can tell
 * apart from the RESULT_OK set after a purchase.
 */
package app.ui;

import android.app.Activity;
import android.content.DialogInterface;

import com.solmetec.dice.PremiumStoreActivity;

public class StoreCancelClickListener implements DialogInterface.OnClickListener {
    public final PremiumStoreActivity a;

    public StoreCancelClickListener(PremiumStoreActivity a) {
        this.a = a;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        a.setResult(Activity.RESULT_CANCELED);
        a.finish();
    }
}
