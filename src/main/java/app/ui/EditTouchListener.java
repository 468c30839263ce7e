/*
 * Shows the cursor of the touched EditText on touch-down, but only while the profile is in edit
 * mode.
 */
package app.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.solmetec.dice.ProfileEditActivity;

public class EditTouchListener implements View.OnTouchListener {
	public final ProfileEditActivity activity;

	public EditTouchListener(ProfileEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN && ProfileEditActivity.isEditing(activity)) {
			EditText edit = (EditText) view;
			edit.setCursorVisible(true);
		}

		// Returns false so the EditText still handles the event itself, including focus and cursor
		// placement.
		return false;
	}
}
