/*
 * Dialog button handler that shows the store's progress and sends the purchase's SKU and token to
 * the backend. StoreCallback receives the result. The button index is ignored, so any button
 * routed here submits.
 */
package app.ui;

import android.content.DialogInterface;

import app.backend.Backend;
import app.billing.Purchase;
import com.solmetec.dice.StoreActivity;

public class StoreClickListener implements DialogInterface.OnClickListener {
    public final StoreActivity activity;
    public final Purchase outcome;

    public StoreClickListener(StoreActivity activity, Purchase outcome) {
        this.activity = activity;
        this.outcome = outcome;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        StoreActivity.showProgress(activity);
        Backend.instance.submitCloverPurchase(outcome.sku, outcome.token, new StoreCallback(StoreClickListener.this));
    }
}
