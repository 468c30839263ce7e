/*
 * Runnable that calls MainActivity.checkStatus on the activity it holds, for posting to a handler
 * or thread.
 */
package app.ui;

import com.solmetec.dice.MainActivity;

public class MainActivityTask implements Runnable {
    public final MainActivity activity;

    public MainActivityTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        MainActivity.checkStatus(activity);
    }
}
