/*
 * Turns a finished in-app billing inventory query into the store helper's item list and announces
 * the outcome on the event bus. Under a lock on the helper, it builds the list only if none exists
 * yet: first the consumable SKUs, then the subscription SKUs, each only if the inventory's SKU map
 * has it. The list is kept only when every SKU was found; otherwise it is reset to null. Each path
 * posts one StoreInventory event, true only when a list is in place.
 */
package app.ui;

import com.solmetec.dice.iab.IabHelper;
import com.solmetec.dice.iab.IabInventory;
import com.solmetec.dice.iab.IabResult;
import com.solmetec.dice.iab.SkuDetails;

import com.solmetec.dice.Logger;
import com.solmetec.dice.StoreHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class InventoryQueryListener implements IabHelper.QueryInventoryFinishedListener {
    public final StoreHelper helper;

    public InventoryQueryListener(StoreHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onQueryInventoryFinished(IabResult result, IabInventory inventory) {
        Logger.d("StoreHelper", "onQueryInventoryFinished++");

        // A failed query posts false and leaves any existing list as it was.
        if (result.isFailure()) {
            EventBus.getDefault().post(new StoreHelper.StoreInventory(false));
            Logger.d("StoreHelper", "queryStoreInventory: failed");
            return;
        }

        // The lock stops concurrent callbacks from building the list twice; an existing list is
        // reused and reported as available.
        synchronized (helper) {
            if (StoreHelper.getItems(helper) == null) {
                StoreHelper.setItems(helper, new ArrayList<StoreHelper.StoreItem>());
                for (int i = 0; i < StoreHelper.consumableSkus.length; i++) {
                    if (inventory.skuMap.containsKey(StoreHelper.consumableSkus[i])) {
                        SkuDetails details = inventory.skuMap.get(StoreHelper.consumableSkus[i]);
                        // A key mapped to null stops the loop, and the shortened list then fails
                        // the size check below.
                        if (details == null) {
                            Logger.e("StoreHelper", "SKU not found!!");
                            break;
                        }

                        String price = details.price;
                        // Micros to units: 990000 micros gives 0.99.
                        float priceValue = details.priceMicros / 1000000f;
                        String name = details.price; // the formatted price: the store shows it as the item's price
                        // Consumables take the clover amount at the same index, so cloverAmounts
                        // must be at least as long as consumableSkus.
                        StoreHelper.getItems(helper).add(new StoreHelper.StoreItem(
                                StoreHelper.consumableSkus[i],
                                StoreHelper.cloverAmounts[i],
                                priceValue,
                                name,
                                price,
                                true));
                    }
                }

                for (int i = 0; i < StoreHelper.subscriptionSkus.length; i++) {
                    if (inventory.skuMap.containsKey(StoreHelper.subscriptionSkus[i])) {
                        SkuDetails details = inventory.skuMap.get(StoreHelper.subscriptionSkus[i]);
                        if (details == null) {
                            Logger.e("StoreHelper", "SKU not found!!");
                            break;
                        }

                        String price = details.price;
                        float priceValue = details.priceMicros / 1000000f;
                        String name = details.price; // the formatted price: the store shows it as the item's price
                        // Subscriptions get a clover amount of 0 and the opposite flag to
                        // consumables.
                        StoreHelper.getItems(helper).add(new StoreHelper.StoreItem(StoreHelper.subscriptionSkus[i], 0, priceValue, name, price, false));
                    }
                }

                // An incomplete list is discarded
                if (StoreHelper.getItems(helper).size() != StoreHelper.consumableSkus.length + StoreHelper.subscriptionSkus.length) {
                    // Example: 3 consumables and 2 subscriptions expect 5 entries; if one SKU is
                    // missing, the 4 entries are dropped and the event reports false.
                    StoreHelper.setItems(helper, null);
                }
            }
        }

        Logger.d("StoreHelper", "onQueryInventoryFinished--");
        EventBus.getDefault().post(new StoreHelper.StoreInventory(StoreHelper.getItems(helper) != null));
    }
}
