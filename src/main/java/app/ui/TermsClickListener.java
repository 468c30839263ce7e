/*
 * Opens the terms of service in WebViewActivity from the settings screen, passing the page URL
 * built by Backend.buildMobileUrl and a localized title as the "url" and "title" extras.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import app.backend.Backend;
import com.solmetec.dice.R;
import com.solmetec.dice.SettingsActivity;
import com.solmetec.dice.WebViewActivity;

public class TermsClickListener extends ThrottledClickListener {
    public final SettingsActivity activity;

    public TermsClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onThrottledClick(View v) {
        Intent intent = new Intent(this.activity, WebViewActivity.class);
        intent.putExtra("url", Backend.buildMobileUrl("terms.html"));
        intent.putExtra("title", this.activity.getString(R.string.terms_of_services));
        this.activity.startActivity(intent);
    }
}
