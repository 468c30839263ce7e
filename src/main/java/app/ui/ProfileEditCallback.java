/*
 * Receives the result of the request sent by ProfileEditClickListener2. Success refreshes the
 * photos and closes the options dialog if one exists. Failure re-enables the three buttons that
 * listener disabled and shows the failed title.
 */
package app.ui;

import com.solmetec.dice.ProfileEditActivity;
import com.solmetec.dice.R;

public class ProfileEditCallback implements Callback
{
    public final ProfileEditClickListener2 listener;

    public ProfileEditCallback(ProfileEditClickListener2 listener)
    {
        this.listener = listener;
    }

    @Override
    public void onSuccess(Object result)
    {
        listener.activity.refreshPhotos();
        if (ProfileEditActivity.getOptionsDialog(listener.activity) != null)
        {
            ProfileEditActivity.getOptionsDialog(listener.activity).dismiss();
        }
    }

    @Override
    public void onError(String msg)
    {
        listener.positiveButton.setEnabled(true);
        listener.negativeButton.setEnabled(true);
        listener.cancelButton.setEnabled(true);
        listener.statusText.setText(R.string.alert_title_failed);
    }
}
