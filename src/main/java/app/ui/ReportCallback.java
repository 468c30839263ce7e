/*
 * Shows the outcome of a report from the profile screen: a message naming the reported user on
 * success, or a save-failed message on error. Either message appears only while logged in and only
 * while the activity is neither finishing nor destroyed.
 */
package app.ui;

import app.backend.Backend;

import com.solmetec.dice.App;
import com.solmetec.dice.ProfileActivity;
import com.solmetec.dice.R;

public class ReportCallback implements Callback {
    public final ProfileActivity activity;
    public final String reportedName;

    public ReportCallback(ProfileActivity activity, String reportedName) {
        this.activity = activity;
        this.reportedName = reportedName;
    }

    @Override
    public void onSuccess(Object result) {
        if (Backend.isLoggedIn() && !activity.isFinishing() && !activity.isDestroyed()) {
            App.postTextMessage(activity.getString(R.string.reported, reportedName));
        }
    }

    @Override
    public void onError(String error) {
        if (Backend.isLoggedIn() && !activity.isFinishing() && !activity.isDestroyed()) {
            App.postMessageResId(R.string.save_failed);
        }
    }
}
