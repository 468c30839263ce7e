package app.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.solmetec.dice.App;
import com.solmetec.dice.MainActivity;

/**
 * Opens the app's store page from the update overlay.
 */
public class UpdateAppClickListener extends ThrottledClickListener {
    public final MainActivity activity;

    public UpdateAppClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onThrottledClick(View v) {
        // The market scheme first, the web page when no store app handles it.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + App.packageName)));
        } catch (ActivityNotFoundException anfe) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + App.packageName)));
        }
    }
}
