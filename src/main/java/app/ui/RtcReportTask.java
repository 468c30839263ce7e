/*
 * Runnable that calls RtcReportActivity.submitReport on the activity it holds, for posting to a
 * thread or handler.
 */
package app.ui;

import com.solmetec.dice.RtcReportActivity;

public class RtcReportTask implements Runnable {
    public final RtcReportActivity activity;

    public RtcReportTask(RtcReportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        RtcReportActivity.submitReport(activity);
    }
}
