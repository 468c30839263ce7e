/*
 * Throttled click handler that starts photo selection. When User2.isMbAccount is true, it opens
 * the system image content picker with request code 105, which the activity's result handling must
 * match. Otherwise it shows the activity's own gallery dialog.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import com.solmetec.dice.MissingProfilePhotoActivity;

import app.backend.User2;

public class PickPhotoClickListener extends ThrottledClickListener {
    public final MissingProfilePhotoActivity activity;

    public PickPhotoClickListener(MissingProfilePhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onThrottledClick(View view) {
        if (User2.isMbAccount()) {
            Intent chooseIntent = new Intent(Intent.ACTION_GET_CONTENT);
            chooseIntent.setType("image/*");
            activity.startActivityForResult(chooseIntent, 105);
        } else {
            MissingProfilePhotoActivity.showChooseGalleryDialog(activity);
        }
    }
}
