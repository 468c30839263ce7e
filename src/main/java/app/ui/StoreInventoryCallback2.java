/*
 * Continues the store flow after an inventory request. On success, the premium store opens if
 * inventory is available; otherwise the shop-failure text with a retry hint is posted to the
 * launching activity. An error logs its message and posts the same text.
 */
package app.ui;

import android.content.Intent;

import com.solmetec.dice.App;
import com.solmetec.dice.Logger;
import com.solmetec.dice.PremiumStoreActivity;
import com.solmetec.dice.R;
import com.solmetec.dice.StoreHelper;

public class StoreInventoryCallback2 implements Callback<Result> {
    public final BuyStoreClickListener host;

    public StoreInventoryCallback2(BuyStoreClickListener c) {
        host = c;
    }

    @Override
    public void onSuccess(Result data) {
        // queryStoreInventory runs only when hasInventory is false, and a true result from it also
        // opens the store.
        if (StoreHelper.instance.hasInventory()
                || StoreHelper.instance.queryStoreInventory()) {
            Intent intent = new Intent(host.activity, PremiumStoreActivity.class);
            host.activity.startActivity(intent);

        } else {
            App.postActivityText(host.activity,
                    host.activity.getString(R.string.clover_shop_failed) + " " + host.activity.getString(R.string.please_try_again));
        }
    }

    @Override
    public void onError(String message) {
        Logger.d("SettingsActivity", "queryInventory failed " + message);
        App.postActivityText(host.activity,
                host.activity.getString(R.string.clover_shop_failed) + " " + host.activity.getString(R.string.please_try_again));
    }
}
