/*
 * Receives the billing inventory query result and decides what follows. A missing billing helper,
 * a failed query or a logged-out user ends the update by posting FinishUpdatingMyInventory.
 * Otherwise, owned consumable SKUs are collected, and an owned first subscription SKU is announced
 * with OwnsPremium. Any consumables go to an InventoryChecker posted on a Handler for backend
 * validation; with none, the update finishes right away.
 */
package app.ui;

import android.os.Handler;

import com.solmetec.dice.App;
import com.solmetec.dice.Logger;
import com.solmetec.dice.R;
import com.solmetec.dice.StoreHelper;

import app.backend.Backend;
import com.solmetec.dice.iab.IabHelper;
import com.solmetec.dice.iab.IabInventory;
import com.solmetec.dice.iab.IabResult;
import com.solmetec.dice.iab.Purchase;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class InventoryQueryListener2 implements IabHelper.QueryInventoryFinishedListener {
   public final StoreHelper storeHelper;

   public InventoryQueryListener2(StoreHelper storeHelper) {
      super();
      this.storeHelper = storeHelper;
   }

   @Override
   public void onQueryInventoryFinished(IabResult helper, IabInventory iabInventory) {
      Logger.d("StoreHelper", "queryMyInventory++");
      // The IabHelper is read from the store helper only when the result arrives; null here is
      // handled like a failed query.
      IabHelper storeHelper2 = StoreHelper.getIabHelper(storeHelper);
      if (storeHelper2 == null) {
         Logger.e("StoreHelper", "queryMyInventory: Helper==null");
         EventBus.getDefault().post(new StoreHelper.FinishUpdatingMyInventory());
      } else if (helper.isFailure()) {
         Logger.d("StoreHelper", "queryMyInventory: failed");
         EventBus.getDefault().post(new StoreHelper.FinishUpdatingMyInventory());
      } else
         synchronized (this) {
            if (!Backend.isLoggedIn()) {
               Logger.d("StoreHelper", "queryMyInventory not logged in");
               EventBus.getDefault().post(new StoreHelper.FinishUpdatingMyInventory());
               return;
            }

            List<Purchase> inventory = new ArrayList<Purchase>();
            for (String sku : StoreHelper.consumableSkus) {
               Purchase purchase = iabInventory.purchases.get(sku);
               if (purchase != null) {
                  inventory.add(purchase);
                  Logger.d("StoreHelper", "Consumable: " + sku);
               }
            }

            // Only the first subscription SKU is looked up; purchases of any other subscription
            // SKU are not reported here.
            String premiumSku = StoreHelper.subscriptionSkus[0];
            Purchase purchase = iabInventory.purchases.get(premiumSku);
            if (purchase != null) {
               Logger.d("StoreHelper", "Event.MyInventory renewable exists"
                     + "PurchaseInfo(type:" + purchase.itemType + "):" + purchase.originalJson);
               EventBus.getDefault().post(new StoreHelper.OwnsPremium(purchase));
            }

            if (inventory.size() == 0) {
               EventBus.getDefault().post(new StoreHelper.FinishUpdatingMyInventory());
            } else {
               App.postMessageResId(R.string.validating_previous_purchases);
               Logger.d("StoreHelper", "Event.MyInventory inventory count=" + inventory.size());
               // new Handler() binds to the calling thread's Looper, so the checker runs later on
               // that thread, after this method returns; a thread without a Looper would make the
               // constructor throw.
               new Handler().post(new InventoryChecker(this, inventory));
            }
         }
   }
}
