/*
 * Handles a tap on a report option for one photo: it files a report under the "photos" category
 * against the profile being viewed, then dismisses the activity's report dialog.
 */
package app.ui;

import android.view.View;

import com.solmetec.dice.ProfileActivity;

public class AlbumClickListener implements View.OnClickListener {
    public final ProfileActivity activity;
    public final String photoId;

    public AlbumClickListener(ProfileActivity inst, String id) {
        activity = inst;
        photoId = id;
    }

    @Override
    public void onClick(View v) {
        ProfileActivity.sendReport(activity, ProfileActivity.getUid(activity), "photos", photoId);
        ProfileActivity.getReportDialog(activity).dismiss();
    }
}
