package app.ui;

import android.net.Uri;

import com.solmetec.dice.SignUpActivity;

import app.image.transform.CropCircleTransformation;

import java.io.File;

/**
 * Loads the saved sign-up photo into the photo view, cropped to a circle.
 */
public class ProfilePhotoLoader implements Runnable {
    public final SignUpActivity activity;

    public ProfilePhotoLoader(SignUpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Skipped once the activity is finishing or destroyed, so the load never targets a dead
        // activity.
        if (!this.activity.isFinishing() && !this.activity.isDestroyed()) {
            File photo = new File(SignUpActivity.getPhotoPath(this.activity));
            SignUpActivity.setPhotoUri(this.activity, Uri.fromFile(photo));
            d.b.a.c_2 requestBuilder = d.b.a.n.a(this.activity)
                    .a(SignUpActivity.getPhotoUri(this.activity))
                    .d();
            requestBuilder.a_6(new CropCircleTransformation(this.activity));
            requestBuilder.m = new ImageLoadListener5(this);
            requestBuilder.a(SignUpActivity.getPhotoView(this.activity));
        }
    }
}
