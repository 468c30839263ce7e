/*
 * Forwards a click to ProfileEditActivity.toggleEditMode for the activity given at construction.
 */
package app.ui;

import android.view.View;

import com.solmetec.dice.ProfileEditActivity;

public class ProfileEditClickListener implements View.OnClickListener {
    public final ProfileEditActivity activity;

    public ProfileEditClickListener(ProfileEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        ProfileEditActivity.toggleEditMode(this.activity);
    }
}
