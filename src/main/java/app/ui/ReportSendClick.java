package app.ui;

import android.view.View;

import com.solmetec.dice.RtcReportActivity;

/**
 * Click handler for the report screen's send buttons; the report reason is read from the clicked
 * view's tag.
 */
public class ReportSendClick extends ThrottledClickListener {
    public final RtcReportActivity activity;

    public ReportSendClick(RtcReportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onThrottledClick(final View v) {
        // Without a screenshot there is nothing to send, so the screen just closes.
        if (activity.screenShot != null) {
            // Buttons are disabled first so a second click cannot start another report while this
            // one runs.
            activity.disableButtons();

            final String reason = (String) v.getTag();

            Thread thread = new Thread(new RtcReportCompressTask(this, reason));
            // start() executes the task on the new thread, so the compress task runs off the
            // calling thread.
            thread.start();
        } else {
            this.activity.finish();
        }
    }
}
