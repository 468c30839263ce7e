/*
 * Handles the settings screen's rate button: it records the rating time for a logged-in user,
 * posts a HideRateView event, then opens the app's page in the store.
 */
package app.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.backend.Backend;
import app.backend.User2;

import com.solmetec.dice.App;
import com.solmetec.dice.Event;
import com.solmetec.dice.SettingsActivity;

public class RateClickListener extends ThrottledClickListener {
    public final SettingsActivity activity;

    public RateClickListener(SettingsActivity inst) {
        activity = inst;
    }

    @Override
    public void onThrottledClick(View v) {
        // The rating time is saved only when the user is logged in and a User2 instance exists;
        // the event and the store page follow either way.
        final User2 instance = User2.instance;
        if (Backend.isLoggedIn() && instance != null) {
            instance.saveRateTime();
        }

        de.greenrobot.event.EventBus.getDefault().post(new Event.HideRateView());

        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + App.packageName)));
        } catch (ActivityNotFoundException anfe) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + App.packageName)));
        }
    }
}
