/*
 * Resizes the profile intro edit box as its text changes, setting its height to the measured text
 * height plus a fixed extra.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewGroup;

import util.DateUtils;
import com.solmetec.dice.ProfileEditActivity;

public class ProfileTextWatcher implements TextWatcher {
	public final ProfileEditActivity activity;
	public final float density;
	public final ViewGroup.LayoutParams params;
	public final int extraHeight;

	public ProfileTextWatcher(ProfileEditActivity activity, float density, ViewGroup.LayoutParams params, int height) {
		this.activity = activity;
		this.density = density;
		this.params = params;
		this.extraHeight = height;
	}

	@Override
	public void afterTextChanged(Editable text) {
	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
	}

	@Override
	public void onTextChanged(CharSequence text, int start, int before, int count) {
		String s = text.toString();
		// Remeasures only when the line count differs from the one held by the activity. The
		// character class splits on newline, pipe and carriage return. Trailing empty pieces are
		// dropped, so "a\n" counts as 1.
		if (s.split("[\n|\r]").length != ProfileEditActivity.getIntroLineCount(activity)) {
			// The density is truncated to an int here, so 2.75 becomes 2.
			int height = DateUtils.measureHeight(activity, s, 15, (int) density);
			params.height = height + extraHeight;
			ProfileEditActivity.getIntroEdit(activity).setLayoutParams(params);
			ProfileEditActivity.getIntroEdit(activity).requestLayout();
		}
	}
}
