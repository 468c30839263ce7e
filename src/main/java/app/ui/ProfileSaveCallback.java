/*
 * Completes a profile save. On success it refreshes the profile cells and closes the options
 * dialog if one is still open. On failure it re-enables the three dialog buttons and shows a
 * failure status, so the user can try again or cancel.
 */
package app.ui;

import com.solmetec.dice.ProfileEditActivity;
import com.solmetec.dice.R;

public class ProfileSaveCallback implements Callback {
    public final ProfileSaveClickListener task;

    public ProfileSaveCallback(ProfileSaveClickListener task) {
        this.task = task;
    }

    @Override
    public void onSuccess(Object objResult)
    {
        Result result = (Result) objResult;

        ProfileEditActivity.refreshCells(task.activity);

        if (ProfileEditActivity.getOptionsDialog(task.activity) != null) {
            ProfileEditActivity.getOptionsDialog(task.activity).dismiss();
        }
    }

    @Override
    public void onError(String errorMsg)
    {
        task.positiveButton.setEnabled(true);
        task.negativeButton.setEnabled(true);
        task.cancelButton.setEnabled(true);
        task.statusText.setText(R.string.alert_title_failed);
    }
}
