/*
 * Inventory reply for StoreActivity. With inventory present the store is shown; otherwise the
 * store inventory is queried, and only a false return from that query shows the shop error.
 */
package app.ui;

import com.solmetec.dice.Logger;
import com.solmetec.dice.StoreActivity;
import com.solmetec.dice.StoreHelper;

public class StoreInventoryCallback implements Callback {
    public final StoreActivity activity;

    public StoreInventoryCallback(StoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object data) {
        Result result = (Result) data;
        if (StoreHelper.instance.hasInventory()) {
            StoreActivity.triggerShowStore(activity);
        } else if (!StoreHelper.instance.queryStoreInventory()) {
            StoreActivity.triggerShopError(activity);
        }
    }

    @Override
    public void onError(String str) {
        Logger.d("StoreActivity", "queryInventory failed " + str);
        StoreActivity.triggerShopError(activity);
    }
}
