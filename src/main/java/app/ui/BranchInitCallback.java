/*
 * Handles the result of starting a Branch session. On success with non-empty params, it records a
 * first-open analytics event when Branch flags a first session, then logs the params. On error, it
 * logs the error.
 */
package app.ui;

import com.solmetec.dice.Logger;
import com.solmetec.dice.MainActivity;

import app.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BranchInitCallback implements io.branch.referral.Branch.BranchReferralInitListener {

	public BranchInitCallback(MainActivity main) {}

	public void onInitFinished(JSONObject referringParams, io.branch.referral.BranchError error) {
		if (error == null) {
			if (referringParams == null || referringParams.length() <= 0) {
				return;
			}
			try {
				// getBoolean throws when the key is missing, so such sessions land in the catch
				// and still reach the log line.
				if (referringParams.getBoolean("+is_first_session")) {
					Analytics.getInstance().track(Analytics.Event.FIRST_OPEN);
				}
			} catch (JSONException ex) {
				ex.printStackTrace();
			}
			Logger.d("MainActivity", StringUtils.newBuilder("branch.initSession finished : ").append(referringParams.toString()).toString());
		} else {
			Logger.d("MainActivity", "branch.initSession finished error: " + error);
		}
	}

}
