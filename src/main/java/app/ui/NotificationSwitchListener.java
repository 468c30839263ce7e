/*
 * Keeps the match-notification setting and its label in step with a switch: each checked change
 * stores the new value through SettingsActivity, then shows the on or off string in statusText.
 */
package app.ui;

import android.widget.CompoundButton;
import android.widget.TextView;

import com.solmetec.dice.R;
import com.solmetec.dice.SettingsActivity;

public class NotificationSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final SettingsActivity activity;
    public final TextView statusText;

    public NotificationSwitchListener(SettingsActivity activity, TextView statusText) {
        this.activity = activity;
        this.statusText = statusText;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SettingsActivity.setMatchNotification(activity, isChecked);
        statusText.setText(isChecked ? R.string.notification_on : R.string.notification_off);
    }
}
