/*
 * Checks the sign-up form on a throttled click. If every check passes, it shows progress and
 * starts the backend sign-up with SignUpCallback. The checks run in order and stop at the first
 * failure, writing its message into the error view. They require a name of at least two
 * characters, a chosen gender, a face photo for Mb accounts, a birthday, and an age of at least
 * 18.
 */
package app.ui;

import android.text.Editable;
import android.view.View;

import app.backend.Backend;
import app.backend.User2;
import com.solmetec.dice.R;
import com.solmetec.dice.SignUpActivity;

public class SignUpSubmitListener extends ThrottledClickListener {
	public final SignUpActivity activity;
	public final String country;

	public SignUpSubmitListener(SignUpActivity activity, String country) {
		this.activity = activity;
		this.country = country;
	}

	@Override
	public void onThrottledClick(View view) {
		final User2 user = User2.instance;
		if (user == null) {
			return;
		}
		// When the name field exists, its text replaces user.name. Otherwise the name already on
		// the user is checked.
		if (SignUpActivity.getNameField(activity) != null) {
			Editable name = SignUpActivity.getNameField(activity).getText();
			if (name == null) {
				SignUpActivity.getErrorView(activity).setText(R.string.alert_message_missing_name);
				return;
			}
			user.name = name.toString();
		}
		String string = user.name;
		if (string == null || string.length() == 0) {
			SignUpActivity.getErrorView(activity).setText(R.string.alert_message_missing_name);
			return;
		}
		if (user.name.length() < 2) {
			String msg = activity.getString(R.string.alert_message_name_len);
			SignUpActivity.getErrorView(activity).setText(msg);
			return;
		}
		// -1 means no gender has been chosen.
		if (user.gender == -1) {
			SignUpActivity.getErrorView(activity).setText(R.string.alert_message_missing_gender);
			return;
		}
		if (User2.isMbAccount() && SignUpActivity.getPhotoUri(activity) == null) {
			SignUpActivity.getErrorView(activity).setText(R.string.alert_message_missing_face_photo);
			return;
		}
		if (user.birthday == null) {
			SignUpActivity.getErrorView(activity).setText(R.string.alert_message_missing_birthday);
			return;
		}
		if (User2.ageFromBirthday(User2.instance.birthday) < 18) {
			SignUpActivity.getErrorView(activity).setText(R.string.alert_message_age_too_young);
			return;
		}

		// Clears any earlier error before submitting.
		SignUpActivity.getErrorView(activity).setText("");
		activity.showProgressDialog();
		if (Backend.instance != null)
			Backend.instance.signUp(country, new SignUpCallback(SignUpSubmitListener.this));
	}

}
