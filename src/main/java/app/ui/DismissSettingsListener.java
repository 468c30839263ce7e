/*
 * When the settings progress dialog is dismissed, clears the activity's stored dialog so it no
 * longer refers to the closed one.
 */
package app.ui;

import android.content.DialogInterface;

import com.solmetec.dice.SettingsActivity;

public class DismissSettingsListener implements DialogInterface.OnDismissListener {
    public final SettingsActivity activity;

    public DismissSettingsListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        SettingsActivity.setProgressDialog(activity, null);
    }
}
