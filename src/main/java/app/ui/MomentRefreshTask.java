/*
 * When run, reloads moments by passing the activity's current older and newer cursors to
 * MomentActivity.loadRange.
 */
package app.ui;

import com.solmetec.dice.MomentActivity;

public class MomentRefreshTask implements Runnable {
    public final MomentActivity activity;

    public MomentRefreshTask(MomentActivity inst) {
        activity = inst;
    }

    @Override
    public void run() {
        MomentActivity.loadRange(activity, MomentActivity.getOlderCursor(activity), MomentActivity.getNewerCursor(activity));
    }
}
