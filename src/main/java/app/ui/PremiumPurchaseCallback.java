/*
 * Callback for a premium purchase request. Success posts SubscribePremium, hides the progress and
 * finishes the store with RESULT_OK. An error also hides the progress; then "account_conflict"
 * marks the SKU as conflicted and shows the conflict message, and any other error shows a
 * validation failure for the purchase.
 */
package app.ui;

import android.app.Activity;

import com.solmetec.dice.Event;
import com.solmetec.dice.PremiumStoreActivity;

import de.greenrobot.event.EventBus;

import app.backend.Backend;
import com.solmetec.dice.iab.Purchase;

public class PremiumPurchaseCallback implements Callback {
    public final PremiumStoreActivity a;
    public final String sku;
    public final Purchase p;

    public PremiumPurchaseCallback(PremiumStoreActivity a, String sku, Purchase p) {
        this.a = a;
        this.sku = sku;
        this.p = p;
    }

    @Override
    public void onSuccess(Object ignored) {
        Result r = (Result)ignored;
        EventBus.getDefault().post(new Event.SubscribePremium());
        PremiumStoreActivity.dismissProgress(a);
        a.setResult(Activity.RESULT_OK);
        a.finish();
    }

    @Override
    public void onError(String msg) {
        PremiumStoreActivity.dismissProgress(a);
        // Only this exact message is a conflict; every other message, however unfamiliar, goes to
        // the validation-failure path.
        if (msg.equals("account_conflict")) {
            Backend.markConflictedAccount(sku);
            PremiumStoreActivity.showAccountConflictOf(a);
        } else
            PremiumStoreActivity.showValidationFailureOf(a, p);
    }
}
