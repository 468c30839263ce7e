/*
 * When the filter dialog is dismissed, sets the fragment's stored dialog to null so the fragment
 * no longer holds the closed dialog.
 */
package app.ui;

import android.app.Dialog;
import android.content.DialogInterface;

import com.solmetec.dice.NearbyFragment;

public class NearbyDismissListener implements DialogInterface.OnDismissListener {

    public final NearbyFragment fragment;

    public NearbyDismissListener(NearbyFragment fragment) {
        this.fragment = fragment;
    }

    public void onDismiss(DialogInterface dialog) {
        NearbyFragment.setFilterDialog(fragment, (Dialog)null);
    }
}
