/*
 * Sends a backend setPhotoAcl request built from requestType and value when a dialog button is
 * clicked, passing a ProfileSaveCallback that can reach this listener's buttons and status text.
 */
package app.ui;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.backend.Backend;
import com.solmetec.dice.ProfileEditActivity;

public class ProfileSaveClickListener extends ThrottledClickListener
{
    public final ProfileEditActivity activity;
    public final Button positiveButton;
    public final Button negativeButton;
    public final Button cancelButton;
    public final TextView statusText;
    public final int requestType;
    public final String value;

    public ProfileSaveClickListener(final ProfileEditActivity activity, final Button positiveButton, final Button negativeButton, final Button cancelButton, final TextView statusText, final int requestType, final String value)
    {
        this.activity = activity;
        this.positiveButton = positiveButton;
        this.negativeButton = negativeButton;
        this.cancelButton = cancelButton;
        this.statusText = statusText;
        this.requestType = requestType;
        this.value = value;
    }

    @Override
    public void onThrottledClick(View view)
    {
        // The buttons are disabled and the old status text cleared before the request, so a second
        // click cannot start another request while this one is pending and no stale message
        // remains.
        positiveButton.setEnabled(false);
        negativeButton.setEnabled(false);
        cancelButton.setEnabled(false);
        statusText.setText("");

        Backend.instance.setPhotoAcl(requestType, value, new ProfileSaveCallback(this));
    }
}
