/*
 * Clears the main activity's stored dialog when that dialog is dismissed, so the activity no
 * longer holds a closed dialog.
 */
package app.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;

import com.solmetec.dice.MainActivity;

public class MainDialogDismissListener implements OnDismissListener {
    
    public final MainActivity activity;
    
    public MainDialogDismissListener(MainActivity owner) {
        activity = owner;
    }
    
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        MainActivity.setDialog(activity, (Dialog)null);
    }
}
