/*
 * Glide listener tied to one message row's ViewHolder. Both methods return false, so Glide still
 * delivers the resource to the target itself. On a failed load the progress view stays visible.
 */
package app.ui;

import android.view.View;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Hides the holder's spinner once its GIF finishes loading.
 */
public class ImageRequestListener implements RequestListener {
    public final MessageAdapter.ViewHolder holder;

    public ImageRequestListener(MessageAdapter adapter, MessageAdapter.ViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public boolean onException(Exception e, Object o, Target target, boolean b) {
        return false;
    }

    @Override
    public boolean onResourceReady(Object result, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
        holder.progress.setVisibility(View.INVISIBLE);
        return false;
    }
}
