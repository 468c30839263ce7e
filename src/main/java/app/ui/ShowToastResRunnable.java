/*
 * Shows a long toast of a string resource over the given activity; any exception from building or
 * showing it is printed instead of thrown.
 */
package app.ui;

import android.app.Activity;
import android.widget.Toast;

public final class ShowToastResRunnable implements Runnable {
    public final int messageResId;
    public final Activity activity;

    public ShowToastResRunnable(Activity activity, int messageResId) {
        this.activity = activity;
        this.messageResId = messageResId;
    }

    @Override
    public void run() {
        try {
            Toast.makeText(activity, messageResId, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
