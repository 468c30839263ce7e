package app.image.transform;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

/**
 * Crops the centered square of the source, using the shorter edge as the side.
 */
public class CropSquareTransformation implements Transformation<Bitmap> {
    public BitmapPool bitmapPool;
    public int offsetX;
    public int offsetY;

    public CropSquareTransformation(Context context) {
        bitmapPool = Glide.get(context).getBitmapPool();
    }

    @Override
    public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap source = resource.get();
        int size = Math.min(source.getWidth(), source.getHeight());

        // These are stored in fields so getId reports the crop made by the most recent call.
        offsetX = (source.getWidth() - size) / 2;
        offsetY = (source.getHeight() - size) / 2;

        Bitmap.Config config = source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap squared = bitmapPool.get(offsetX, offsetY, config);
        if (squared == null) {
            // Copies a size x size region from the offset; for 300x200 that is 200x200 starting at
            // x 50.
            squared = Bitmap.createBitmap(source, offsetX, offsetY, size, size);
        }

        return BitmapResource.obtain(squared, bitmapPool);
    }

    @Override
    public String getId() {
        // The id depends on the last source's offsets, so it varies between images with different
        // aspect ratios.
        return "CropSquareTransformation(width=" + offsetX + ", height=" + offsetY + ")";
    }
}
