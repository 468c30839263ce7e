/*
 * A billing listener that, once a batch of purchases has been consumed, logs the results and posts
 * FinishUpdatingMyInventory on the default EventBus.
 */
package app.ui;

import com.solmetec.dice.iab.IabHelper.PurchaseListener;
import com.solmetec.dice.iab.IabResult;
import com.solmetec.dice.iab.Purchase;
import com.solmetec.dice.Logger;
import com.solmetec.dice.StoreHelper;
import de.greenrobot.event.EventBus;

import java.util.List;

public class PurchaseFinishListener implements PurchaseListener {
    
    public final StoreHelper storeHelper;
    
    public PurchaseFinishListener(StoreHelper owner) {
        storeHelper = owner;
    }

    /**
     * Ends the inventory update once the validated purchases are consumed.
     */
    @Override
    public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
        Logger.d("StoreHelper", "Consumption finished. results: " + results);
        // Posted whatever the results are, so subscribers learn the update ended even if some
        // consumptions failed.
        EventBus.getDefault().post(new StoreHelper.FinishUpdatingMyInventory());
    }
}
