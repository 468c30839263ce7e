/*
 * Glide request listener that shows a long Toast near the top of the screen whether a load
 * succeeds or fails, using the fallbackView given at construction as the toast's content. On
 * failure it also sets the target ImageView to a launcher drawable first. Both callbacks return
 * false, so Glide still carries out its default handling of the result or the error.
 */
package app.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.solmetec.dice.App;
import com.solmetec.dice.R;

public class ImageLoadListener3 implements com.bumptech.glide.request.RequestListener {

    public final ImageView imageView;
    public final View fallbackView;

    public ImageLoadListener3(MatchToastRunnable matchToastRunnable, ImageView imageView, View fallbackView) {
        this.imageView = imageView;
        this.fallbackView = fallbackView;
    }

    @Override
    public boolean onResourceReady(Object resource, Object model, com.bumptech.glide.request.target.Target target, boolean isFromCache, boolean isFirstResource) {
        // The cast requires the request to decode a Bitmap; any other resource type throws
        // ClassCastException here.
        Bitmap bm = (Bitmap)resource;
        String url = (String)model;

        Toast customToast;
        customToast	= new Toast(App.instance);
        Resources r = App.instance.getResources();
        // The toast is built on the application instance, pinned to the top with full width and
        // offset down by the custom_toast_margin_top dimension.
        customToast.setGravity(Gravity.TOP|Gravity.FILL_HORIZONTAL, 0, r.getDimensionPixelOffset(R.dimen.custom_toast_margin_top));
        customToast.setDuration(Toast.LENGTH_LONG);
        customToast.setView(this.fallbackView);
        customToast.show();

        return false;
    }

    @Override
    public boolean onException(Exception exception, Object model, com.bumptech.glide.request.target.Target target, boolean isFirstResource) {
        String url = (String)model;

        Toast customToast = new Toast(App.instance);

        // Replaces the image view's content before the toast appears.
        imageView.setImageResource(R.drawable.ic_launcher_trans);

        customToast.setGravity(Gravity.TOP|Gravity.FILL_HORIZONTAL, 0, App.instance.getResources().getDimensionPixelOffset(R.dimen.custom_toast_margin_top));
        customToast.setDuration(Toast.LENGTH_LONG);
        customToast.setView(this.fallbackView);
        customToast.show();

        return  false;
    }
}
