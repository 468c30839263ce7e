/*
 * Runnable that calls MainActivity.refreshState on the activity it holds, so the refresh can be
 * posted for later.
 */
package app.ui;

import com.solmetec.dice.MainActivity;

public class MainRunnable implements Runnable {
    public final MainActivity activity;

    public MainRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        MainActivity.refreshState(activity);
    }
}
