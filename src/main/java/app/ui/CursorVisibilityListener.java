/*
 * Keeps the intro text field's cursor in step with the soft keyboard. The cursor is shown only
 * while the keyboard is visible; the reported width and height are ignored.
 */
package app.ui;

import com.solmetec.dice.ProfileEditActivity;

public class CursorVisibilityListener implements KeyboardUtils.KeyboardListener {
    public final ProfileEditActivity activity;

    public CursorVisibilityListener(ProfileEditActivity profileEditActivity) {
        activity = profileEditActivity;
    }

    @Override
    public void onKeyboardVisibilityChanged(boolean isVisible, int width, int height) {
        // The field may not exist yet when a visibility change arrives, so the null check avoids a
        // crash in that window.
        if (ProfileEditActivity.getIntroEdit(activity) != null) {
            ProfileEditActivity.getIntroEdit(activity).setCursorVisible(isVisible);
        }
    }
}
