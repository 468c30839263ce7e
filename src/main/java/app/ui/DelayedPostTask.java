/*
 * Timer task that hands a runnable to the premium store activity's handler, so the work runs on
 * that handler's thread rather than on the timer thread.
 */
package app.ui;

import com.solmetec.dice.PremiumStoreActivity;

import java.util.TimerTask;

public class DelayedPostTask extends TimerTask {
    public final PremiumStoreActivity activity;
    public final Runnable task;

    public DelayedPostTask(PremiumStoreActivity activity, Runnable task) {
        this.activity = activity;
        this.task = task;
    }

    @Override
    public void run() {
        PremiumStoreActivity.getHandler(activity).post(task);
    }
}
