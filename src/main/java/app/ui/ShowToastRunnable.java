/*
 * Shows a long toast of the given text with the application instance as context, and prints any
 * exception instead of throwing it.
 */
package app.ui;

import android.widget.Toast;

import com.solmetec.dice.App;

public final class ShowToastRunnable implements Runnable {
    public final String message;

    public ShowToastRunnable(String message) {
        this.message = message;
    }

    @Override
    public void run() {
        try {
            Toast.makeText(App.instance, message, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
