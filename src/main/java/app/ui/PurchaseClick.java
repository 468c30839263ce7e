/*
 * Throttled click handler that shows the store's progress indicator and starts an in-app purchase
 * of the product's sku with request code 108.
 */
package app.ui;

import android.view.View;

import com.solmetec.dice.StoreActivity;
import com.solmetec.dice.StoreHelper;

public class PurchaseClick extends ThrottledClickListener {
    public final StoreActivity activity;
    public final StoreHelper.StoreItem product;

    public PurchaseClick(StoreActivity activity, StoreHelper.StoreItem product) {
        this.activity = activity;
        this.product = product;
    }

    @Override
    public void onThrottledClick(final View v) {
        activity.showProgress();

        StoreHelper.instance.purchaseInApp(this.activity, 108, product.sku, null);
    }
}
