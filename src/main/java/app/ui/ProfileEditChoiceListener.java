/*
 * On click, dismisses the gallery dialog and then opens the gallery picker with the index fixed at
 * construction, so each choice gets its own listener instance.
 */
package app.ui;

import android.view.View;

import com.solmetec.dice.ProfileEditActivity;

public class ProfileEditChoiceListener implements View.OnClickListener {

    public final ProfileEditActivity activity;
    public final int index;

    public ProfileEditChoiceListener(ProfileEditActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        ProfileEditActivity.getGalleryDialog(activity).dismiss();
        ProfileEditActivity.openGalleryPicker(activity, index);
    }
}
