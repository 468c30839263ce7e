/*
 * Dialog button handler for StoreActivity that reports RESULT_CANCELED to the caller and finishes,
 * whichever button it is attached to.
 */
package app.ui;

import android.app.Activity;
import android.content.DialogInterface;

import com.solmetec.dice.StoreActivity;

public class StoreCancelListener implements android.content.DialogInterface.OnClickListener {
    public final StoreActivity activity;

    public StoreCancelListener(StoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
