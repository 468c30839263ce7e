/*
 * Shows a long toast of one string resource using the application context; any exception is
 * printed so a failed toast does not crash the posting thread.
 */
package app.ui;

import android.widget.Toast;

import com.solmetec.dice.App;

public final class ToastRunnable implements Runnable {
    public final int messageRes;

    public ToastRunnable(int messageRes) {
        this.messageRes = messageRes;
    }

    @Override
    public void run() {
        try {
            Toast.makeText(App.instance, this.messageRes, Toast.LENGTH_LONG).show();
        } catch (Exception error) {
            error.printStackTrace();
        }
    }
}
