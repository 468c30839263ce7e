/*
 * Clears the stored error dialog on dismissal, then finishes the store activity, so closing the
 * error also closes the store.
 */
package app.ui;

import android.content.DialogInterface;

import com.solmetec.dice.PremiumStoreActivity;

public class PremiumStoreFinishListener implements DialogInterface.OnDismissListener {
	public final PremiumStoreActivity activity;

	public PremiumStoreFinishListener(PremiumStoreActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		PremiumStoreActivity.setErrorDialog(activity, null);
		activity.finish();
	}
}
