package app.image.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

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

        // Kept local to this call so concurrent transforms on the shared instance do not interfere.
        int offsetX = (source.getWidth() - size) / 2;
        int offsetY = (source.getHeight() - size) / 2;

        Bitmap.Config config = source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap squared = bitmapPool.get(size, size, config);
        if (squared != null) {
            new Canvas(squared).drawBitmap(source, -offsetX, -offsetY, null);
        } else {
            // Copies a size x size region from the offset; for 300x200 that is 200x200 starting at
            // x 50.
            squared = Bitmap.createBitmap(source, offsetX, offsetY, size, size);
        }

        return BitmapResource.obtain(squared, bitmapPool);
    }

    @Override
    public String getId() {
        // The id is the same for every source, since the crop depends only on each image itself.
        return "CropSquareTransformation()";
    }
}
