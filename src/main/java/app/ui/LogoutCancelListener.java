/*
 * Cancel handler for the logout dialog; its constructor and click method take no action of their
 * own.
 */
package app.ui;

import android.content.DialogInterface;

public class LogoutCancelListener implements DialogInterface.OnClickListener {
    public LogoutCancelListener(SettingsLogoutClickListener WhichValue) {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
