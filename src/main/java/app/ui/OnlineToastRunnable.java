/*
 * Shows an online notice as a top-pinned custom toast with the peer's avatar. It builds the view
 * from the application context, sets the formatted text and a cached font, and then asks Glide for
 * a rounded-corner bitmap. ToastRequestListener shows the toast whether the load succeeds or
 * fails, so nothing appears until the request settles.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmetec.dice.App;
import com.solmetec.dice.R;

import app.image.transform.RoundedCornersTransform;

public final class OnlineToastRunnable implements Runnable {
    public final String message;
    public final String imageUrl;

    public OnlineToastRunnable(String message, String imageUrl)
    {
        this.message = message;
        this.imageUrl = imageUrl;
    }

    @Override
    public void run()
    {
        // Must run on the main thread, since it builds views and calls Glide's into().
        LayoutInflater inflater = LayoutInflater.from(App.instance);
        View view = inflater.inflate(R.layout.toast_layout, null);
        ImageView image = (ImageView) view.findViewById(R.id.toast_image);
        TextView text = (TextView) view.findViewById(R.id.toast_text);

        text.setText(App.instance.getString(R.string.noti_online, message));
        text.setTypeface(TypefaceCache.loadTypeface("fonts/varela-round.ttf", App.instance));

        com.bumptech.glide.BitmapTypeRequest request = com.bumptech.glide.Glide.with(App.instance).load(imageUrl).asBitmap();

        request.centerCrop();
        request.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE);
        request.transform(new RoundedCornersTransform(App.instance, 8, 0));

        request.listener(new ToastRequestListener(this, image, view));

        request.into(image);
    }
}
