/*
 * On a throttled click, starts store setup with a StoreInventoryCallback2 that holds this listener
 * and, through it, the settings activity.
 */
package app.ui;

import android.view.View;

import com.solmetec.dice.SettingsActivity;
import com.solmetec.dice.StoreHelper;

public class BuyStoreClickListener extends ThrottledClickListener {
    public final SettingsActivity activity;

    public BuyStoreClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onThrottledClick(View v) {
        StoreHelper.instance.init(new StoreInventoryCallback2(this));
    }
}
