/*
 * Glide listener that records the loaded bitmap's real pixel size on an EmojiItem, overwriting
 * whatever width and height it held. Returning false lets Glide still display the image. A failed
 * load leaves the size unchanged.
 */
package app.ui;

import android.graphics.Bitmap;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class ImageSizeListener implements RequestListener {
    public final EmojiItem item;

    public ImageSizeListener(final StickerAdapter adapter, EmojiItem item) {
        this.item = item;
    }
    @Override
    public boolean onException(Exception e, Object o, Target target, boolean b) {
        return false;
    }

    @Override
    public boolean onResourceReady(Object result, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
        Bitmap resource = (Bitmap) result;
        item.width = resource.getWidth();
        item.height = resource.getHeight();
        return false;
    }
}
