/*
 * Clears MainActivity's stored progress dialog when the dialog is dismissed, so the activity keeps
 * no reference to a dialog that is already closed.
 */
package app.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.solmetec.dice.MainActivity;

public class MainDismissListener2 implements DialogInterface.OnDismissListener {
    public final MainActivity activity;

    public MainDismissListener2(MainActivity inst) {
        activity = inst;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        MainActivity.setProgressDialog(activity, (ProgressDialog) null);
    }
}
