/*
 * Sends a backend deleteMessages request for value when a dialog button is clicked, with
 * ProfileEditCallback handling the result through this listener's public fields.
 */
package app.ui;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.backend.Backend;
import com.solmetec.dice.ProfileEditActivity;

public class ProfileEditClickListener2 extends ThrottledClickListener
{
    public final ProfileEditActivity activity;
    public final Button positiveButton;
    public final Button negativeButton;
    public final Button cancelButton;
    public final TextView statusText;
    public final String value;

    public ProfileEditClickListener2(final ProfileEditActivity activity, final Button positiveButton, final Button negativeButton, final Button cancelButton, final TextView statusText, final String value)
    {
        this.activity = activity;
        this.positiveButton = positiveButton;
        this.negativeButton = negativeButton;
        this.cancelButton = cancelButton;
        this.statusText = statusText;
        this.value = value;
    }

    @Override
    public void onThrottledClick(View view)
    {
        // All three buttons are disabled first so no second request can start while this one is
        // pending. ProfileEditCallback's error path turns them back on, and on success they stay
        // disabled.
        positiveButton.setEnabled(false);
        negativeButton.setEnabled(false);
        cancelButton.setEnabled(false);
        statusText.setText("");

        Backend.instance.deleteMessages(value, new ProfileEditCallback(this));
    }
}
