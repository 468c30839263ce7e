/*
 * Dialog button handler that finishes the MissingProfilePhotoActivity. The which argument is not
 * read, so every button it is attached to does the same thing.
 */
package app.ui;

import android.content.DialogInterface;

import com.solmetec.dice.MissingProfilePhotoActivity;

public class MissingPhotoFinishClickListener implements DialogInterface.OnClickListener {
    public final MissingProfilePhotoActivity activity;

    public MissingPhotoFinishClickListener(MissingProfilePhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
