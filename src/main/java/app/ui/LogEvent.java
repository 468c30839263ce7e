package app.ui;

import com.solmetec.dice.Logger;

/**
 * Writes the message to the log on the main thread; posted by App.postLogMessage.
 */
public final class LogEvent implements Runnable {
    public final String message;

    public LogEvent(String message) {
        this.message = message;
    }

    @Override
    public void run() {
        Logger.d("App", message);
    }
}
