/*
 * Opens an email chooser for a support message that needs a login and a current user. Its body
 * lists the OS version, app version, device model and user id between separator lines.
 */
package app.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import app.backend.Backend;
import app.backend.User2;

import com.solmetec.dice.App;
import com.solmetec.dice.R;
import com.solmetec.dice.SettingsActivity;

public class SupportEmailClickListener extends ThrottledClickListener {
    public final SettingsActivity activity;

    public SupportEmailClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onThrottledClick(View v) {
        User2 user = User2.instance;

        if (!Backend.isLoggedIn() || user == null) {
            return;
        }

        String subject = "Diso Support";

        String separator = "----------------------------\n";

        // The OS line joins release and API level: release 13 with SDK 33 gives "13 (33)".
        String body = String.format("%sOS Version: %s\nApp Version: %s\nDevice Model: %s\nDiso ID: %s%s",
                separator,
                Build.VERSION.RELEASE + " (" + String.valueOf(Build.VERSION.SDK_INT) + ")",
                "1.9.3",
                Build.MODEL,
                user.userId,
                "\n" + separator);

        String[] recipients = {"support@mail.example"};
        // An ACTION_SEND intent of type message/rfc822, with recipient, subject and body as
        // extras, lets mail apps fill in a draft.
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);

        try {
            // The chooser lets the user pick a mail app. When no activity can handle it, a
            // no-email-app message is shown instead.
            Intent intentChooser = Intent.createChooser(emailIntent, activity.getResources().getText(R.string.send_email_using));
            activity.startActivity(intentChooser);
        } catch (ActivityNotFoundException ex) {
            App.postMessageResId(R.string.no_email_app);
        }
    }
}
