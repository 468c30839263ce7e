/*
 * On a throttled click, lets a user with at least 7 clovers pick a gender. Anyone with fewer is
 * sent to the store with a message stating the 7 needed.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import app.backend.Backend;
import app.backend.User2;

import com.solmetec.dice.MainActivity;
import com.solmetec.dice.R;
import com.solmetec.dice.StoreActivity;

public class StoreClickListener2 extends ThrottledClickListener {
    public final MainActivity activity;

    public StoreClickListener2(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onThrottledClick(View v) {
        User2 user = User2.instance;

        // When logged out, when the activity is finishing or when there is no user, the click does
        // nothing.
        if (!Backend.isLoggedIn() || activity.isFinishing() || user == null) {
            return;
        }

        // Example: 5 clovers opens the store; 7 shows the picker.
        if (user.clover < 7) {
            String msg = activity.getString(R.string.message_gender_selection, 7);
            Intent intent = new Intent(activity, StoreActivity.class);
            intent.putExtra("message", msg);
            activity.startActivity(intent);

        } else {
            MainActivity.showGenderPickerFor(activity);
        }
    }
}
