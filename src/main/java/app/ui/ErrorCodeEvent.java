package app.ui;

import android.widget.Toast;

import com.solmetec.dice.App;

/**
 * Short toast from a string resource with the application context; posted by App.postErrorCode.
 */
public final class ErrorCodeEvent implements Runnable {
    public final int messageRes;

    public ErrorCodeEvent(int messageRes) {
        this.messageRes = messageRes;
    }

    @Override
    public void run() {
        // Failures while showing are printed and swallowed.
        try {
            Toast.makeText(App.instance, messageRes, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
