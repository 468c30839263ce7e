/*
 * Dismisses the profile edit activity's gallery dialog on click, with no other action.
 */
package app.ui;

import android.view.View;

import com.solmetec.dice.ProfileEditActivity;

public class ProfileEditCancelListener implements View.OnClickListener {

    public final ProfileEditActivity activity;

    public ProfileEditCancelListener(ProfileEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ProfileEditActivity.getGalleryDialog(activity).dismiss();
    }
}
