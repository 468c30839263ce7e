/*
 * Posts a sign-up failure message through the app unless the sign-up activity is already
 * finishing.
 */
package app.ui;

import com.solmetec.dice.App;
import com.solmetec.dice.R;
import com.solmetec.dice.SignUpActivity;

public class SignUpFailureTask implements Runnable {
	public final SignUpActivity activity;

	public SignUpFailureTask(SignUpActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (!activity.isFinishing())
			App.postTextMessage(activity.getString(R.string.alert_title_failed));
	}
}
