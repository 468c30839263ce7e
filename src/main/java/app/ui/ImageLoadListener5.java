/*
 * Glide request listener for the sign-up profile photo load started by ProfilePhotoLoader. On
 * success it hides the placeholder and clears the error text in the loader's activity.
 */
package app.ui;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.solmetec.dice.SignUpActivity;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class ImageLoadListener5 implements RequestListener {
    public final ProfilePhotoLoader loader;

    public ImageLoadListener5(ProfilePhotoLoader loader) {
        this.loader = loader;
    }

    @Override
    public boolean onException(Exception e, Object obj, Target target, boolean isFirst) {
        Uri uri = (Uri) obj;
        return false;
    }

    @Override
    public boolean onResourceReady(Object obj, Object obj2, Target target, boolean isFromCache, boolean isFirst) {
        Bitmap bitmap = (Bitmap) obj;
        Uri uri = (Uri) obj2;
        SignUpActivity.getPlaceHolder(this.loader.activity).setVisibility(View.INVISIBLE);
        SignUpActivity.getErrorView(this.loader.activity).setText("");
        return false;
    }
}
