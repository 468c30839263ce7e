/*
 * Stops the photo upload screen's spinner when Glide finishes loading its image. If the load
 * fails, it also posts a failure message and closes the activity.
 */
package app.ui;

import android.view.View;

import com.solmetec.dice.App;
import com.solmetec.dice.PhotoUploadActivity;
import com.solmetec.dice.R;

public class PhotoUploadRequestListener implements com.bumptech.glide.request.RequestListener {
    public final PhotoUploadActivity activity;

    public PhotoUploadRequestListener(PhotoUploadActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onResourceReady(Object resource, Object model, com.bumptech.glide.request.target.Target target, boolean isFromMemoryCache, boolean isFirstResource)
    {
        // INVISIBLE rather than GONE keeps the spinner's layout space, so nothing shifts when it
        // disappears.
        PhotoUploadActivity.getProgressView(activity).stopAnimation();
        PhotoUploadActivity.getProgressView(activity).setVisibility(View.INVISIBLE);
        return false;
    }

    @Override
    public boolean onException(Exception e, Object model, com.bumptech.glide.request.target.Target target, boolean isFirstResource)
    {
        PhotoUploadActivity.getProgressView(activity).stopAnimation();
        PhotoUploadActivity.getProgressView(activity).setVisibility(View.INVISIBLE);

        // The message is posted through App, since the activity is finished on the next line.
        App.postMessageResId(R.string.alert_title_failed);
        activity.finish();

        return false;
    }
}
