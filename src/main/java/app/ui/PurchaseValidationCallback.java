/*
 * Tallies one validation reply per purchase for an InventoryChecker and adds valid purchases to
 * its shared results list. Whichever reply brings the count up to the item total hands the results
 * on to consumption.
 */
package app.ui;

import com.solmetec.dice.iab.Purchase;

import com.solmetec.dice.Logger;
import com.solmetec.dice.StoreHelper;

import de.greenrobot.event.EventBus;

public class PurchaseValidationCallback implements Callback {
    public final InventoryChecker owner;
    public final Purchase purchase;

    public PurchaseValidationCallback(InventoryChecker owner, Purchase purchase) {
        this.owner = owner;
        this.purchase = purchase;
    }

    @Override
    public void onSuccess(Object result) {
        owner.results.add(purchase);

        Logger.d("StoreHelper", "validation success");

        // Example: with 3 items, only the third reply to arrive sees 3 and starts consuming.
        if (owner.pendingCount.incrementAndGet() == owner.items.size()) {
            StoreHelper.consumeList(owner.host.storeHelper, owner.results);
        }
    }

    @Override
    public void onError(String error) {
        // An already-validated receipt still counts as valid.
        if (error.equals("validated_receipt")) {
            Logger.d("StoreHelper", "already validated");
            owner.results.add(purchase);
        }

        if (owner.pendingCount.incrementAndGet() == owner.items.size()) {
            if (owner.results.size() > 0) {
                StoreHelper.consumeList(owner.host.storeHelper, owner.results);

            } else {
                EventBus.getDefault().post(new StoreHelper.FinishUpdatingMyInventory());
            }
        }
    }
}
