/*
 * Shows a new-match notice as a custom toast pinned to the top of the screen, built from the
 * application context. With no image URL, the toast shows at once with the launcher icon.
 * Otherwise Glide loads a circle-cropped avatar, and this code does not show the toast; it hands
 * the image and the inflated layout to ImageLoadListener3.
 */
package app.ui;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solmetec.dice.App;
import com.solmetec.dice.R;

import app.image.transform.CropCircleTransformation;

public final class MatchToastRunnable implements Runnable {
    public final String message;
    public final String imageUrl;

    public MatchToastRunnable(String message, String imageUrl)
    {
        this.message = message;
        this.imageUrl = imageUrl;
    }

    @Override
    public void run()
    {
        // Must run on the main thread, since it builds views, shows a toast and calls Glide's
        // into().
        LayoutInflater inflater = LayoutInflater.from(App.instance);
        View view = inflater.inflate(R.layout.toast_layout, null);
        ImageView image = (ImageView) view.findViewById(R.id.toast_image);
        TextView text = (TextView) view.findViewById(R.id.toast_text);

        text.setText(App.instance.getString(R.string.msg_type_new_match, message));

        if (imageUrl == null) {
            image.setImageResource(R.drawable.ic_launcher_trans);
            Toast toast = new Toast(App.instance);
            int yOffset = App.instance.getResources().getDimensionPixelOffset(R.dimen.custom_toast_margin_top);

            toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, yOffset);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(view);
            toast.show();
        }
        else {
            com.bumptech.glide.BitmapTypeRequest request = com.bumptech.glide.Glide.with(App.instance).load(imageUrl).asBitmap();

            request.centerCrop();
            // NONE skips the disk cache, so each notice fetches the avatar again.
            request.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE);
            request.transform(new CropCircleTransformation(App.instance));

            request.listener(new ImageLoadListener3(this, image, view));

            request.into(image);
        }
    }
}
