/*
 * Closes the profile screen's report dialog when its view is clicked, without sending anything.
 */
package app.ui;

import android.view.View;

import com.solmetec.dice.ProfileActivity;

public class ProfileDismissClickListener implements View.OnClickListener {
    public final ProfileActivity activity;

    public ProfileDismissClickListener(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ProfileActivity.getReportDialog(activity).dismiss();
    }
}
