/*
 * Sends a spam report with the stored reason for the profile's user, then closes the report
 * dialog. The report is sent before the dialog goes away.
 */
package app.ui;

import android.view.View;

import com.solmetec.dice.ProfileActivity;

public class ReportSpamClickListener implements View.OnClickListener {
    public final ProfileActivity activity;
    public final String reason;

    public ReportSpamClickListener(ProfileActivity activity, String reason) {
        this.activity = activity;
        this.reason = reason;
    }

    @Override
    public void onClick(View v) {
        ProfileActivity.sendReport(activity, ProfileActivity.getUid(activity), "spam", reason);
        ProfileActivity.getReportDialog(activity).dismiss();
    }
}
