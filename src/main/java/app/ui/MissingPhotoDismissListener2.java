/*
 * When its dialog closes, sets the activity's dialog reference back to null. It leaves the
 * activity running, unlike the finish-click listener used on the same screen.
 */
package app.ui;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.solmetec.dice.MissingProfilePhotoActivity;

public class MissingPhotoDismissListener2 implements DialogInterface.OnDismissListener {
    public final MissingProfilePhotoActivity activity;

    public MissingPhotoDismissListener2(MissingProfilePhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        MissingProfilePhotoActivity.setDialog(activity, (AlertDialog)null);
    }
}
