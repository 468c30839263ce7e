/*
 * Callback run after a store request. On success it shows the store if inventory is already
 * loaded; otherwise it asks StoreHelper to query the inventory and shows a shop failure only when
 * that call returns false. On error it logs and shows the failure.
 */
package app.ui;

import com.solmetec.dice.Logger;
import com.solmetec.dice.PremiumStoreActivity;
import com.solmetec.dice.StoreHelper;

public class PremiumStoreInventoryCallback implements Callback {
    public final PremiumStoreActivity a;

    public PremiumStoreInventoryCallback(PremiumStoreActivity a) {
        this.a = a;
    }

    @Override
    public void onSuccess(Object ignored) {
        Result r = (Result)ignored;
        if (StoreHelper.instance.hasInventory())
            PremiumStoreActivity.showStoreView(a);
        else
        if (!StoreHelper.instance.queryStoreInventory())
            PremiumStoreActivity.showShopFailureOf(a);
    }

    @Override
    public void onError(String msg) {
        Logger.d("PremiumStoreActivity", "queryInventory failed " + msg);
        PremiumStoreActivity.showShopFailureOf(a);
    }
}
