/*
 * Starts a moments load: older entries for the given user when a user id is set, otherwise newer
 * entries from the given moment id, which may itself be null.
 */
package app.ui;

import com.solmetec.dice.MomentActivity;

public class MomentSelectionTask implements Runnable {
    public final MomentActivity activity;
    public final Long userId;
    public final Long momentId;

    public MomentSelectionTask(MomentActivity activity, Long userId, Long momentId) {
        this.activity = activity;
        this.userId = userId;
        this.momentId = momentId;
    }

    @Override
    public void run() {
        if (userId != null) {
            MomentActivity.loadOlder(activity, userId);

        } else {
            MomentActivity.loadNewer(activity, momentId);
        }
    }
}
