package frame;

import android.graphics.Bitmap;
import android.support.annotation.Nullable;

import java.nio.ByteBuffer;

/**
 * One image handed to a detector: either a raw buffer (imageData) or a bitmap, plus its metadata.
 */
public class VisionFrame {
    @Nullable
    public ByteBuffer imageData;
    @Nullable
    public Bitmap bitmap;
    public final Metadata metadata = new Metadata();

    /**
     * The argument is ignored.
     */
    public VisionFrame(Object extras) {
    }

    /**
     * Size, format code (17 NV21, 842094169 YV12), rotation in quarter turns and capture time.
     */
    public static class Metadata {
        public int width;
        public int height;
        public int format = -1;
        public int rotation;
        public long timestampMillis;

        public static void setWidth(Metadata metadata, int width) {
            metadata.width = width;
        }

        public static void setHeight(Metadata metadata, int height) {
            metadata.height = height;
        }
    }
}
