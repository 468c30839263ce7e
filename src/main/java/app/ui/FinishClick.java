/*
 * Throttled click handler that closes the RtcReportActivity it was built with; filtering of rapid
 * taps is left to the ThrottledClickListener base.
 */
package app.ui;

import android.view.View;

import com.solmetec.dice.RtcReportActivity;

public class FinishClick extends ThrottledClickListener {
    public final RtcReportActivity activity;

    public FinishClick(RtcReportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onThrottledClick(final View v) {
        this.activity.finish();
    }
}
