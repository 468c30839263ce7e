/*
 * Click handler that closes the chooser dialog on the missing-profile-photo screen.
 */
package app.ui;

import android.view.View;

import com.solmetec.dice.MissingProfilePhotoActivity;

public class DismissClickListener implements View.OnClickListener {
    public final MissingProfilePhotoActivity activity;

    public DismissClickListener(MissingProfilePhotoActivity missingProfilePhotoActivity) {
        this.activity = missingProfilePhotoActivity;
    }

    @Override
    public void onClick(View v) {
        // The activity's chooser dialog must already exist when this view is clicked; a null
        // dialog would throw here.
        MissingProfilePhotoActivity.getChooserDialog(activity).dismiss();
    }
}
