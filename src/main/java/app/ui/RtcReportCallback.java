/*
 * Upload result for a report image. Success and error are handled the same way: dismiss progress,
 * release the report activity's resources and finish it. The activity is reached through the
 * compress task's ReportSendClick holder.
 */
package app.ui;

import com.solmetec.dice.RtcReportActivity;

public class RtcReportCallback implements Callback {
    public final RtcReportCompressTask holder;

    public RtcReportCallback(RtcReportCompressTask holder) {
        this.holder = holder;
    }

    @Override
    public void onSuccess(Object data) {
        Result result = (Result) data;
        RtcReportActivity.dismissProgress(holder.holder.activity);
        RtcReportActivity.releaseResources(holder.holder.activity);
        holder.holder.activity.finish();
    }

    @Override
    public void onError(String errorId) {
        RtcReportActivity.dismissProgress(holder.holder.activity);
        RtcReportActivity.releaseResources(holder.holder.activity);
        holder.holder.activity.finish();
    }
}
