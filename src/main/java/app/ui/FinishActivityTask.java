/*
 * Runnable that calls finish on the stored MainActivity when run.
 */
package app.ui;

import com.solmetec.dice.MainActivity;

public class FinishActivityTask implements Runnable {
    public final MainActivity activity;

    public FinishActivityTask(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        activity.finish();
    }
}
