/*
 * Turns the billing helper's purchase result into a StoreHelper.EventPurchase posted on the
 * EventBus. Cancelled and failed purchases carry a null Purchase, and only success carries the
 * purchase info, so subscribers can tell the outcomes apart. The StoreHelper passed to the
 * constructor is not kept.
 */
package app.ui;

import com.solmetec.dice.Logger;
import com.solmetec.dice.StoreHelper;

import com.solmetec.dice.iab.IabHelper;
import com.solmetec.dice.iab.IabResult;
import com.solmetec.dice.iab.Purchase;
import de.greenrobot.event.EventBus;

public class PurchaseFinishedListener implements IabHelper.OnIabPurchaseFinishedListener {
   public PurchaseFinishedListener(StoreHelper storeHelper) {
      super();
   }

   // Callback for when a purchase is finished
   @Override
   public void onIabPurchaseFinished(IabResult result, Purchase info) {
      Logger.d("StoreHelper", "onIabPurchaseFinished response: " + result.response
            + " message" + result.message);
      // Both response codes are treated as a cancelled purchase
      if (result.response == 1
            || result.response == -1005) {
         Logger.d("StoreHelper", (new StringBuilder()).append("cancelled purchasing: ")
               .append(result).toString());
         EventBus.getDefault().post(new StoreHelper.EventPurchase(result, (Purchase)null));
      } else if (result.isFailure()) {
         Logger.e("StoreHelper", "onIabPurchaseFinished Error purchasing");
         EventBus.getDefault().post(new StoreHelper.EventPurchase(result, (Purchase)null));
      } else {
         Logger.d("StoreHelper", "onIabPurchaseFinished success");
         EventBus.getDefault().post(new StoreHelper.EventPurchase(result, info));
      }
   }
}
