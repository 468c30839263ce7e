/*
 * Click handler on a moment that closes the profile dialog and then routes the user: to
 * MissingProfilePhotoActivity when the current user's isAvailable() is true, otherwise to
 * ProfileActivity for the moment's id.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import app.backend.User2;
import com.solmetec.dice.MissingProfilePhotoActivity;
import com.solmetec.dice.MomentActivity;
import com.solmetec.dice.ProfileActivity;

public class MomentProfileClickListener implements View.OnClickListener {
    public final MomentActivity activity;
    public final MomentActivity.Moment item;

    public MomentProfileClickListener(MomentActivity activity, MomentActivity.Moment b_) {
        this.activity = activity;
        this.item = b_;
    }

    @Override
    public void onClick(View view) {
        // The dialog is dismissed even when no user is signed in, and nothing else happens in that
        // case.
        MomentActivity.getProfileDialog(this.activity).dismiss();
        User2 current = User2.instance;
        if (current == null) {
            return;
        }
        if (current.isAvailable()) {
            Intent intent = new Intent(this.activity, MissingProfilePhotoActivity.class);
            this.activity.startActivity(intent);
            return;
        }
        Intent intent2 = new Intent(this.activity, ProfileActivity.class);
        intent2.putExtra("uid", item.id);
        // Request code 101 lets MomentActivity match the profile screen's result.
        this.activity.startActivityForResult(intent2, 101);
    }
}
