/*
 * Receives the result of initialising the store helper from the settings screen. On success, the
 * store opens if an inventory is already held or a store inventory query reports true. Otherwise,
 * and on any init error, a "shop failed" plus "please try again" message is shown on the settings
 * activity.
 */
package app.ui;

import android.content.Intent;

import com.solmetec.dice.App;
import com.solmetec.dice.Logger;
import com.solmetec.dice.R;
import com.solmetec.dice.StoreActivity;
import com.solmetec.dice.StoreHelper;

public class SettingsShopCallback implements Callback {
   public final SettingsShopClickListener owner;

   public SettingsShopCallback(SettingsShopClickListener owner) {
      super();
      this.owner = owner;
   }

   @Override
   public void onSuccess(Object result) {
      Result resultCheck = (Result) result;
      // The || short-circuits, so queryStoreInventory runs only when no inventory is held yet.
      if (StoreHelper.instance.hasInventory()
            || StoreHelper.instance.queryStoreInventory()) {
         Intent intent = new Intent(owner.activity, StoreActivity.class);
         owner.activity.startActivity(intent);
      } else {
         App.postActivityText(owner.activity,
               owner.activity.getString(R.string.clover_shop_failed) + " "
                     + owner.activity.getString(R.string.please_try_again));
      }

   }

   @Override
   public void onError(String error) {
      Logger.d("SettingsActivity", (new StringBuilder()).append("queryInventory failed ")
            .append(error).toString());
      App.postActivityText(owner.activity,
            owner.activity.getString(R.string.clover_shop_failed) + " "
                  + owner.activity.getString(R.string.please_try_again));
   }
}
