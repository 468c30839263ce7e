/*
 * Shows the online notice toast once the avatar request settles. On failure, it first puts the
 * launcher icon in the image view. Both paths pin the toast to the top at full width for the long
 * duration.
 */
package app.ui;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.solmetec.dice.App;
import com.solmetec.dice.R;

public class ToastRequestListener implements com.bumptech.glide.request.RequestListener {
    public final View toastView;
    public final ImageView image;

    public ToastRequestListener(OnlineToastRunnable onlineToastRunnable, ImageView image, View toastView) {
        this.image = image;
        this.toastView = toastView;
    }

    @Override
    public boolean onResourceReady(Object resource, Object model, com.bumptech.glide.request.target.Target target, boolean isFromMemoryCache, boolean isFirstResource)
    {
        // Glide calls this listener before it sets the image on the target. Returning false lets
        // it do so, so the avatar fills in on the toast that is already showing.
        Toast toast = new Toast(App.instance);
        int yOffset = App.instance.getResources().getDimensionPixelOffset(R.dimen.custom_toast_margin_top);

        toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, yOffset);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(toastView);
        toast.show();

        return false;
    }

    @Override
    public boolean onException(Exception e, Object model, com.bumptech.glide.request.target.Target target, boolean isFirstResource)
    {
        Toast toast = new Toast(App.instance);
        image.setImageResource(R.drawable.ic_launcher_trans);
        int yOffset = App.instance.getResources().getDimensionPixelOffset(R.dimen.custom_toast_margin_top);
        toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, yOffset);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(toastView);
        toast.show();
        return false;
    }
}
