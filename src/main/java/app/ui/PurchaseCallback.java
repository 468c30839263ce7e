/*
 * Handles the server's check of a store purchase. On success it consumes the purchase, posts a
 * profile refresh event, shows the returned clover count, dismisses progress, and closes the store
 * with RESULT_OK. On error it dismisses progress and reports a validation failure for the item.
 */
package app.ui;

import android.app.Activity;

import com.solmetec.dice.Event;
import com.solmetec.dice.StoreActivity;
import com.solmetec.dice.StoreHelper;

import com.solmetec.dice.iab.Purchase;

public class PurchaseCallback implements Callback {
    public final StoreActivity activity;
    public final Purchase item;

    public PurchaseCallback(StoreActivity activity, Purchase item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onSuccess(final Object obj) {
        Result res = (Result) obj;

        StoreHelper.instance.consume(item);

        de.greenrobot.event.EventBus.getDefault().post(new Event.RefreshProfile());

        // The payload is cast to Integer, so the success result must carry the clover count as an
        // Integer.
        activity.getCloverTextView().setText(String.valueOf((Integer) res.data));

        activity.triggerDismissProgress();

        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    @Override
    public void onError(String msg) {
        activity.triggerDismissProgress();
        activity.triggerValidationFailed(this.item);
    }
}
