/*
 * Clears RtcReportActivity's stored dialog reference once that dialog is dismissed, leaving no
 * dismissed dialog referenced.
 */
package app.ui;

import android.content.DialogInterface;

import com.solmetec.dice.RtcReportActivity;

public class RtcReportDismissListener implements DialogInterface.OnDismissListener {
    public final RtcReportActivity activity;

    public RtcReportDismissListener(RtcReportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        RtcReportActivity.setDialog(activity, null);
    }
}
