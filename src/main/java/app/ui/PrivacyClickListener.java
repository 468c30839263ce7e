/*
 * Throttled click handler that opens WebViewActivity on the privacy page, passing the URL built by
 * Backend.buildMobileUrl and the localized policy title as the url and title extras.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import app.backend.Backend;

import com.solmetec.dice.R;
import com.solmetec.dice.SettingsActivity;
import com.solmetec.dice.WebViewActivity;

public class PrivacyClickListener extends ThrottledClickListener {
    public final SettingsActivity activity;

    public PrivacyClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onThrottledClick(View view) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("url", Backend.buildMobileUrl("privacy.html"));
        intent.putExtra("title", activity.getString(R.string.private_policy));
        activity.startActivity(intent);
    }
}
