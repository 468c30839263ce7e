/*
 * Receives the backend's verdict on a submitted premium purchase. On success it posts
 * SubscribePremium and closes the progress dialog. On an account conflict it marks the product,
 * informs the user and closes the store. Any other error shows a validation failure for the
 * purchase.
 */
package app.ui;

import app.backend.Backend;

import com.solmetec.dice.App;
import com.solmetec.dice.Event;
import com.solmetec.dice.PremiumStoreActivity;
import com.solmetec.dice.R;

public class PurchaseCallback2 implements Callback<Result> {

    public final PurchaseDialogClickListener listener;
    /**
     * The product id is kept so a conflict can be recorded against that product.
     */
    public final String productId;

    public PurchaseCallback2(PurchaseDialogClickListener listener, String productId) {
        this.listener = listener;
        this.productId = productId;
    }

    @Override
    public void onSuccess(Result result) {
        de.greenrobot.event.EventBus.getDefault().post(new Event.SubscribePremium());
        // The subscription event is posted before the progress dialog is dismissed.
        PremiumStoreActivity.dismissProgress(listener.activity);
    }

    @Override
    public void onError(String errorData) {
        PremiumStoreActivity.dismissProgress(listener.activity);
        // Only the exact string "account_conflict" takes this path, and it finishes the store
        // activity.
        if (errorData.equals("account_conflict")) {
            Backend.markConflictedAccount(productId);
            App.postActivityInt(listener.activity, R.string.subscription_account_conflict);
            listener.activity.finish();
        } else {
            // Every other error reports a validation failure using the purchase held by the dialog
            // listener.
            PremiumStoreActivity.showValidationFailureOf(listener.activity, listener.product);
        }
    }
}
