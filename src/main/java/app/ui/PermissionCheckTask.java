package app.ui;

import com.solmetec.dice.MainActivity;

public class PermissionCheckTask implements Runnable {
    public final MainActivity a;

    public PermissionCheckTask(MainActivity a) {
        this.a = a;
    }

    @Override
    public void run() {
        // If the permission fragment is absent, it explains the request; otherwise the refusal is
        // reported with the permission-denied alert.
        if (a.getSupportFragmentManager().findFragmentByTag("PermissionFragment") == null)
            MainActivity.showPermissionFragment(a);
        else
            MainActivity.showAlertDialog(a);
    }
}
