/*
 * When the dialog is dismissed, sets the MainActivity's stored progress dialog to null, so the
 * activity no longer refers to the dismissed dialog.
 */
package app.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.solmetec.dice.MainActivity;

public class MainDismissListener implements DialogInterface.OnDismissListener {
    public final MainActivity activity;

    public MainDismissListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        this.activity.setProgressDialog((ProgressDialog) null);
    }
}
