/*
 * A billing consume listener that logs each finished consumption and its result. It stops after
 * the first log when the billing helper is null.
 */
package app.ui;

import com.solmetec.dice.iab.IabHelper.ConsumeListener;
import com.solmetec.dice.iab.IabResult;
import com.solmetec.dice.iab.Purchase;
import com.solmetec.dice.Logger;
import com.solmetec.dice.StoreHelper;

public class StoreConsumeHandler implements ConsumeListener {
    
    public final StoreHelper storeHelper;
    
    public StoreConsumeHandler(StoreHelper owner) {
        storeHelper = owner;
    }
    
    @Override
    public void onConsumeFinished(Purchase purchase, IabResult result) {
        Logger.d("StoreHelper", "Consumption finished. Purchase: " + purchase + ", result: " + result);
        
        // nothing left to do once the billing helper is gone
        if (StoreHelper.getIabHelper(storeHelper) == null) {
            return;
        }
        
        // Both outcomes only log here, and the end of the flow is logged after either one.
        if (result.isSuccess()) {
            Logger.d("StoreHelper", "Consumption successful. Provisioning.");
        } else {
            Logger.e("StoreHelper", "onConsumeFinished: Error while consuming: " + result);
        }
        Logger.d("StoreHelper", "onConsumeFinished: End consumption flow.");
    }
}
