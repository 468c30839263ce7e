/*
 * Saves the video-call notification switch and relabels its text view to match each time the
 * switch changes.
 */
package app.ui;

import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import com.solmetec.dice.R;
import com.solmetec.dice.SettingsActivity;

public class AltNotificationToggleListener implements OnCheckedChangeListener {
    
    public final SettingsActivity activity;
    
    public final TextView textView;
    
    public AltNotificationToggleListener(SettingsActivity owner, TextView tv) {
        activity = owner;
        textView = tv;
    }
    
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The setting is stored first; the label then shows notification_on for a checked switch
        // and notification_off otherwise.
        SettingsActivity.setVideoCallNotification(activity, isChecked);
        textView.setText(isChecked ? R.string.notification_on : R.string.notification_off);
    }
}
