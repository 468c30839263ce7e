/*
 * Click handler that finishes the MissingProfilePhotoActivity; the ThrottledClickListener base
 * decides when onThrottledClick runs.
 */
package app.ui;

import android.view.View;

import com.solmetec.dice.MissingProfilePhotoActivity;

public class MissingPhotoCloseClickListener extends ThrottledClickListener {
    public final MissingProfilePhotoActivity activity;

    public MissingPhotoCloseClickListener(MissingProfilePhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onThrottledClick(View ignored) {
        activity.finish();
    }
}
