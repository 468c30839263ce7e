package app.ui;

import android.view.View;

import com.solmetec.dice.App;
import com.solmetec.dice.PhotoUploadActivity;
import com.solmetec.dice.R;

/**
 * Stops the upload progress spinner when the photo preview load ends.
 */
public class PhotoUploadRequestListener implements d.b.a.h.e_2 {
    public final PhotoUploadActivity activity;

    public PhotoUploadRequestListener(PhotoUploadActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean a(Object resource, Object model, d.b.a.h.b.j_2 target, boolean isFromMemoryCache, boolean isFirstResource)
    {
        PhotoUploadActivity.getProgressView(activity).c();
        PhotoUploadActivity.getProgressView(activity).setVisibility(View.INVISIBLE);
        // Returning false lets the loader still set the resource on the target itself.
        return false;
    }

    @Override
    public boolean a(Exception e, Object model, d.b.a.h.b.j_2 target, boolean isFirstResource)
    {
        PhotoUploadActivity.getProgressView(activity).c();
        PhotoUploadActivity.getProgressView(activity).setVisibility(View.INVISIBLE);

        // On failure the user sees a message and the activity closes, since there is no photo to
        // work on.
        App.postMessageResId(R.string.alert_title_failed);
        activity.finish();

        return false;
    }
}
