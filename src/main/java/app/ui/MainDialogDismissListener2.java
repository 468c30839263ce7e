/*
 * Dismiss handler that clears the main fragment's stored alert dialog reference when the dialog
 * closes, so the fragment no longer holds a dialog that has closed.
 */
package app.ui;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.solmetec.dice.MainActivity;

public class MainDialogDismissListener2 implements DialogInterface.OnDismissListener {
    public final MainActivity.MainFragment fragment;

    public MainDialogDismissListener2(MainActivity.MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        MainActivity.MainFragment.setAlertDialog(this.fragment, (AlertDialog) null);
    }
}
