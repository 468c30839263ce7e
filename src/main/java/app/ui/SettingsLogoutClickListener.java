/*
 * Throttled click handler that asks the user to confirm logout in a cancelable themed dialog, and
 * links the dialog's confirm, cancel and dismiss listeners back to this object.
 */
package app.ui;

import android.view.View;

import com.solmetec.dice.R;
import com.solmetec.dice.SettingsActivity;

public class SettingsLogoutClickListener extends ThrottledClickListener {
    public final SettingsActivity activity;

    public SettingsLogoutClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onThrottledClick(View view) {
        // No dialog is built once the activity is finishing.
        if (!this.activity.isFinishing()) {
            new ThemedAlertBuilder(this.activity)
                    .setMessage(R.string.alert_message_logout)
                    .setCancelable(true)
                    .setPositiveButton(R.string.ok, new LogoutConfirmListener(this))
                    .setNegativeButton(R.string.cancel, new LogoutCancelListener(this))
                    .setOnDismissListener(new SettingsDismissListener(this))
                    .show();
        }
    }
}
