/*
 * Runnable that shows the sign-up photo. Unless the activity is finishing or destroyed, it turns
 * the stored photo path into a file uri and saves it. It then uses Glide to load that uri as a
 * circle-cropped bitmap into the photo view, and ImageLoadListener5 updates the nearby views on
 * success.
 */
package app.ui;

import android.net.Uri;

import com.solmetec.dice.SignUpActivity;

import app.image.transform.CropCircleTransformation;

import java.io.File;

public class ProfilePhotoLoader implements Runnable {
    public final SignUpActivity activity;

    public ProfilePhotoLoader(SignUpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The destroyed check matters because Glide refuses to start a load for a destroyed
        // activity.
        if (!this.activity.isFinishing() && !this.activity.isDestroyed()) {
            File photo = new File(SignUpActivity.getPhotoPath(this.activity));
            SignUpActivity.setPhotoUri(this.activity, Uri.fromFile(photo));
            com.bumptech.glide.BitmapTypeRequest requestBuilder = com.bumptech.glide.Glide.with(this.activity)
                    .load(SignUpActivity.getPhotoUri(this.activity))
                    .asBitmap();
            // The transform and the listener are set before into, which starts the load.
            requestBuilder.transform(new CropCircleTransformation(this.activity));
            requestBuilder.listener(new ImageLoadListener5(this));
            requestBuilder.into(SignUpActivity.getPhotoView(this.activity));
        }
    }
}
