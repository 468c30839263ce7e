package app.ui;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.solmetec.dice.SignUpActivity;

import d.b.a.h.e_2;
import d.b.a.h.b.j_2;

/**
 * Listener for the sign-up photo load. Both callbacks return false, so the image library still
 * does its own handling.
 */
public class ImageLoadListener5 implements e_2 {
    public final ProfilePhotoLoader loader;

    public ImageLoadListener5(ProfilePhotoLoader loader) {
        this.loader = loader;
    }

    @Override
    public boolean a(Exception e, Object obj, j_2 target, boolean isFirst) {
        Uri uri = (Uri) obj;
        return false;
    }

    @Override
    public boolean a(Object obj, Object obj2, j_2 target, boolean isFromCache, boolean isFirst) {
        Bitmap bitmap = (Bitmap) obj;
        Uri uri = (Uri) obj2;
        // On success the placeholder is hidden and any earlier error text is cleared.
        SignUpActivity.getPlaceHolder(this.loader.activity).setVisibility(View.INVISIBLE);
        SignUpActivity.getErrorView(this.loader.activity).setText("");
        return false;
    }
}
