/*
 * Runnable that sends each unconsumed purchase from an inventory query to the backend for
 * validation. It makes one request per purchase, and each answer goes to a
 * PurchaseValidationCallback given this checker and that purchase. pendingCount and results start
 * at zero and empty, and are the state those callbacks share through the checker.
 */
package app.ui;

import app.backend.Backend;
import com.solmetec.dice.iab.Purchase;
import com.solmetec.dice.Logger;
import com.solmetec.dice.StoreHelper;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class InventoryChecker implements Runnable {
   public final List items;
   public final InventoryQueryListener2 host;
   public AtomicInteger pendingCount;
   public List<Purchase> results;
   public InventoryChecker(InventoryQueryListener2 host, List items) {
      super();
      this.host = host;
      this.items = items;
      pendingCount = new AtomicInteger(0);
      results = new ArrayList<Purchase>();
   }

   public void run() {
      // Login can lapse between the inventory query and this run, so it is checked again; when
      // logged out, the inventory update ends at once.
      if (!Backend.isLoggedIn()) {
         Logger.d("StoreHelper", "queryMyInventory not logged in");
         EventBus.getDefault().post(new StoreHelper.FinishUpdatingMyInventory());
         return;
      }
      
      for (int i = 0; i < items.size(); i++) {
         Purchase purchase = (Purchase) items.get(i);
         Backend.instance.submitCloverPurchase(
               purchase.originalJson, purchase.signature,
               new PurchaseValidationCallback(this, purchase));
      }

   }
}
