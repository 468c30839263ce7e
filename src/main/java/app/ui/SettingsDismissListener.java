package app.ui;

import android.app.Activity;
import android.content.DialogInterface;

import com.solmetec.dice.SettingsActivity;

public class SettingsDismissListener implements DialogInterface.OnDismissListener {
    public final SettingsLogoutClickListener holder;

    public SettingsDismissListener(SettingsLogoutClickListener holder) {
        this.holder = holder;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Closes the settings screen with RESULT_OK only when the activity is marked busy at
        // dismissal.
        if (SettingsActivity.getBusy(this.holder.activity)) {
            this.holder.activity.setResult(Activity.RESULT_OK);
            this.holder.activity.finish();
        }
    }
}
