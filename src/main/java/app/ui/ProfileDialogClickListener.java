/*
 * On click, closes the profile options dialog if one is stored.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

import com.solmetec.dice.ProfileEditActivity;

public class ProfileDialogClickListener implements View.OnClickListener {
	public final ProfileEditActivity activity;

	public ProfileDialogClickListener(ProfileEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		Dialog options = ProfileEditActivity.getOptionsDialog(activity);
		if (options != null) {
			// The field is cleared before dismissing, so a second click finds null and does
			// nothing.
			ProfileEditActivity.setOptionsDialog(activity, null);
			options.dismiss();
		}
	}
}
