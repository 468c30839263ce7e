/*
 * Runnable that toggles the profile edit activity's edit mode each time it runs, so the toggle can
 * be posted to run later.
 */
package app.ui;

import com.solmetec.dice.ProfileEditActivity;

public class EditProfileLongPressTask implements Runnable {
    public final ProfileEditActivity activity;

    public EditProfileLongPressTask(ProfileEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ProfileEditActivity.toggleEditMode(this.activity);
    }
}
