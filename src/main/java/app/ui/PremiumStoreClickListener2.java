/*
 * Throttled click handler for a premium store item, acting only for a logged-in user. If Backend
 * lists any conflicted accounts, it shows the account-conflict notice. Otherwise it shows a
 * progress dialog and starts the subscription purchase for the item's SKU with request code 108.
 */
package app.ui;

import android.view.View;

import app.backend.Backend;

import com.solmetec.dice.PremiumStoreActivity;
import com.solmetec.dice.StoreHelper;

public class PremiumStoreClickListener2 extends ThrottledClickListener {
  public final PremiumStoreActivity activity;
  public final StoreHelper.StoreItem item;

  public PremiumStoreClickListener2(PremiumStoreActivity activity,
      StoreHelper.StoreItem item) {
    this.activity = activity;
    this.item = item;
  }

  public void onThrottledClick(View view) {
    if (Backend.isLoggedIn()) {
      boolean hasConflicts;
      // Any non-empty conflict list, even one entry, blocks the purchase.
      if (Backend.conflictedAccounts.size() > 0) {
        hasConflicts = true;
      } else {
        hasConflicts = false;
      }

      if (hasConflicts) {
        PremiumStoreActivity.showAccountConflictOf(this.activity);
      } else {
        PremiumStoreActivity.showProgressDialog(this.activity);
        StoreHelper.instance.purchaseSubscription(this.activity, 108, this.item.sku, null);
      }
    }
  }
}
