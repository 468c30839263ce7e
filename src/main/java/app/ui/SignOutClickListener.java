/*
 * Throttled click handler that runs only while logged in, with a current user and a live activity.
 * It disables the tapped view and requests the user's gender, and MainPermissionListener routes
 * the screen from the reply.
 */
package app.ui;

import android.view.View;
import android.widget.Button;

import app.backend.Backend;
import app.backend.User2;
import com.solmetec.dice.MainActivity;

public class SignOutClickListener extends ThrottledClickListener {
    public final Button button;
    public final MainActivity activity;

    public SignOutClickListener(MainActivity activity, Button button) {
        this.activity = activity;
        this.button = button;
    }

    @Override
    public void onThrottledClick(View view) {
        User2 currentUser = User2.instance;
        // If any of these checks fails, the click has no effect.
        if (Backend.isLoggedIn() && currentUser != null && !this.activity.isFinishing() && !this.activity.isDestroyed()) {
            // The button is disabled to block repeat requests; the error path enables it again.
            view.setEnabled(false);
            Backend.instance.fetchGender(new MainPermissionListener(this));
        }
    }
}
