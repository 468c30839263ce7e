package app.ui;

import app.billing.IabHelper.PurchaseListener;
import com.solmetec.dice.StoreHelper;

/**
 * Purchase listener holding its store helper; no callback body is defined here.
 */
public class PurchaseFinishListener implements PurchaseListener {
    
    public final StoreHelper storeHelper;
    
    public PurchaseFinishListener(StoreHelper owner) {
        storeHelper = owner;
    }
}
