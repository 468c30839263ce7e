/*
 * Shows a long toast of a plain string over the given activity, and prints any exception instead
 * of throwing it.
 */
package app.ui;

import android.app.Activity;
import android.widget.Toast;

public final class ShowToastStringRunnable implements Runnable {
    public final String message;
    public final Activity activity;

    public ShowToastStringRunnable(Activity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        try {
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
