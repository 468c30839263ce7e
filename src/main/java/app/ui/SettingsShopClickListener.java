/*
 * Throttled click handler for the settings shop entry; it initialises the shared StoreHelper, and
 * a SettingsShopCallback then opens the store or reports the failure.
 */
package app.ui;

import android.view.View;

import com.solmetec.dice.SettingsActivity;
import com.solmetec.dice.StoreHelper;

public class SettingsShopClickListener extends ThrottledClickListener {
   public final SettingsActivity activity;

   public SettingsShopClickListener(SettingsActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onThrottledClick(View v) {
      StoreHelper.instance.init(new SettingsShopCallback(this));
   }
}
