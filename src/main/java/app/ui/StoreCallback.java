/*
 * Handles the backend's answer to a clover purchase check started by StoreClickListener. On
 * success it consumes the purchase, asks for a profile refresh, shows the new clover total and
 * dismisses the progress. On error it dismisses the progress and reports the failure with the same
 * purchase.
 */
package app.ui;

import com.solmetec.dice.Event;
import com.solmetec.dice.StoreActivity;
import com.solmetec.dice.StoreHelper;

public class StoreCallback implements Callback {
    public final StoreClickListener listener;

    public StoreCallback(StoreClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(Object o) {
        Result r = (Result) o;
        // Consuming happens only on success, so a purchase that failed validation is left
        // unconsumed.
        StoreHelper.instance.consume(listener.outcome);
        de.greenrobot.event.EventBus.getDefault().post(new Event.RefreshProfile());

        // The backend result is expected to carry the new clover balance as an Integer.
        Integer clover = (Integer) r.data;
        StoreActivity.getCloverTextView(listener.activity).setText(String.valueOf(clover));
        StoreActivity.triggerDismissProgress(listener.activity);
    }

    @Override
    public void onError(String error) {
        StoreActivity.triggerDismissProgress(listener.activity);
        StoreActivity.triggerValidationFailed(listener.activity, listener.outcome);
    }
}
