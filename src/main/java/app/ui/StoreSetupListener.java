/*
 * Completes in-app billing setup for a StoreHelper. On failure it disposes the helper and reports
 * an error to the callback. On success it registers a receiver for purchase-update broadcasts and
 * reports success with an empty Result.
 */
package app.ui;

import android.content.IntentFilter;

import com.solmetec.dice.iab.IabHelper;
import com.solmetec.dice.iab.IabResult;

import com.solmetec.dice.App;
import com.solmetec.dice.Logger;
import com.solmetec.dice.StoreHelper;
import com.solmetec.dice.iab.IabBroadcastReceiver;

public class StoreSetupListener implements IabHelper.OnIabSetupFinishedListener {
    public final StoreHelper helper;
    public final Callback callback;

    public StoreSetupListener(StoreHelper helper, Callback callback) {
        this.helper = helper;
        this.callback = callback;
    }

    @Override
    public void onIabSetupFinished(IabResult result) {
        Logger.d("StoreHelper", "Setup finished.");

        // Both failure paths dispose before reporting, so the callback sees an already-disposed
        // helper.
        if (!result.isSuccess()) {
            Logger.e("StoreHelper", "Problem setting up in-app billing: " + result);
            helper.dispose();
            callback.onError("IabResult: " + result.message);
            return;
        }

        if (StoreHelper.getIabHelper(helper) == null) {
            helper.dispose();
            callback.onError("mHelper == null");
            return;
        }

        // The receiver is stored on the helper before it is registered. It is registered on the
        // application context, so it is not tied to any one activity.
        StoreHelper.setBroadcastReceiver(helper, new IabBroadcastReceiver(helper));
        IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
        App.instance.registerReceiver(StoreHelper.getBroadcastReceiver(helper), broadcastFilter);

        callback.onSuccess(new Result());
    }
}
