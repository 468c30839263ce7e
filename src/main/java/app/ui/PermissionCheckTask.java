package app.ui;

import com.solmetec.dice.MainActivity;

public class PermissionCheckTask implements Runnable {
    public final MainActivity a;

    public PermissionCheckTask(MainActivity a) {
        this.a = a;
    }

    @Override
    public void run() {
        // If the permission fragment is absent, ask for permissions; otherwise treat them as
        // granted.
        if (a.getSupportFragmentManager().findFragmentByTag("PermissionFragment") == null)
            MainActivity.showPermissionRequest(a);
        else
            MainActivity.handlePermissionsGranted(a);
    }
}
