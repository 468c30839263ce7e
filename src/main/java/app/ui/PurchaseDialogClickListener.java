/*
 * Confirms a store purchase from a dialog. It shows progress and submits the purchase's sku, token
 * and signature to the backend. The outcome goes to a PurchaseCallback2 that holds this listener
 * and the sku.
 */
package app.ui;

import android.content.DialogInterface;

import app.backend.Backend;
import com.solmetec.dice.iab.Purchase;

import com.solmetec.dice.PremiumStoreActivity;

public class PurchaseDialogClickListener implements DialogInterface.OnClickListener {

    public final Purchase product;
    public final PremiumStoreActivity activity;

    public PurchaseDialogClickListener(PremiumStoreActivity premiumStoreActivity, Purchase purchase) {
        this.activity = premiumStoreActivity;
        this.product = purchase;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Progress is shown before submission, and the callback dismisses it on both success and
        // error.
        PremiumStoreActivity.showProgressDialog(activity);
        String pickProducId = product.sku;
        Backend.instance.submitPremiumPurchase(pickProducId, product.token, product.signature, new PurchaseCallback2(this, pickProducId));
    }
}
