/*
 * Positive-button handler for the logout dialog. A press marks the settings screen busy through
 * SettingsActivity.setBusy, and it reaches that screen through the click listener that built the
 * dialog.
 */
package app.ui;

import android.content.DialogInterface;

import com.solmetec.dice.SettingsActivity;

public class LogoutConfirmListener implements DialogInterface.OnClickListener {
    public final SettingsLogoutClickListener owner;

    public LogoutConfirmListener(SettingsLogoutClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SettingsActivity.setBusy(this.owner.activity, true);
    }
}
