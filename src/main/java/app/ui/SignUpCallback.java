/*
 * Handles the sign-up response. When the result carries both a signed upload URL and a file name,
 * the photo upload runs on a new thread through PhotoUploadRunnable2. Otherwise sign-up is
 * complete and the activity closes with RESULT_OK.
 */
package app.ui;

import android.app.Activity;

import com.solmetec.dice.Logger;
import com.solmetec.dice.R;
import com.solmetec.dice.SignUpActivity;

import java.util.Map;

public class SignUpCallback implements Callback {
	public final SignUpSubmitListener owner;

	public SignUpCallback(SignUpSubmitListener signUpSubmitListener) {
		this.owner = signUpSubmitListener;
	}

	@Override
	public void onSuccess(Object arg) {
		Result res = (Result)arg;

		Map<String, String> data = (Map<String,String>) res.data;
		if (data != null && data.get("signed_url") != null && data.get("signed_file") != null) {
			final String url = data.get("signed_url");
			final String file = data.get("signed_file");
			Logger.d("SignUpActivity", "signUp file=" + file);

			new Thread(new PhotoUploadRunnable2(this, url, file)).start();
		} else {
			owner.activity.dismissProgressDialog();
			owner.activity.setResult(Activity.RESULT_OK);
			owner.activity.finish();
		}
	}

	@Override
	public void onError(String error) {
		owner.activity.dismissProgressDialog();
		// An "exists" error is treated like success and also closes with RESULT_OK. Other errors
		// show a failure message and keep the screen open.
		if (error.equals("exists")) {
			owner.activity.setResult(Activity.RESULT_OK);
			owner.activity.finish();
		} else {
			SignUpActivity.showMessage(owner.activity, R.string.alert_title_failed);
		}
	}
}
