/*
 * Opens the missing-profile-photo screen on a throttled click. It does so only when logged in and
 * when the panel's activity exists and is not finishing, so no screen starts from a closing
 * activity.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import app.backend.Backend;

import com.solmetec.dice.MissingProfilePhotoActivity;

public class MissingPhotoClickListener extends ThrottledClickListener {
    public final PeoplePanel owner;

    public MissingPhotoClickListener(PeoplePanel owner) {
        this.owner = owner;
    }

    @Override
    public void onThrottledClick(View v) {
        if (Backend.isLoggedIn() && owner.activity != null && !owner.activity.isFinishing()) {
            Intent intent = new Intent(owner.activity, MissingProfilePhotoActivity.class);
            owner.activity.startActivity(intent);
        }
    }
}
