/*
 * Holds one input image and derives other forms of it on demand from whichever source is set,
 * caching each result. getCachedInput builds a VisionFrame once, from the raw buffer when one is
 * set and allowed, and otherwise from the bitmap. On the buffer path it converts YV12 data to NV21
 * if NV21 is required. getByteArray encodes bytes from the buffer or the bitmap. getBitmap decodes
 * those bytes and applies the rotation from metadata. Lazily filled fields are volatile and are
 * set under the instance lock, either by double-checked locking or by synchronized methods.
 */
package vision.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.common.internal.Preconditions;

import frame.VisionFrame;

import mlkit.ImageConvertUtils;

import app.util.StringUtils;

import java.nio.ByteBuffer;

public class VisionImage {
    /**
     * Taken once from the monotonic elapsed-time clock; getCachedInput copies it into the frame as
     * its timestamp.
     */
    public final long creationTime = SystemClock.elapsedRealtime();
    /**
     * Volatile so the unlocked fast-path read in getBitmap sees a fully published value.
     */
    @Nullable
    public volatile Bitmap bitmap;
    /**
     * Raw pixel data whose layout metadata describes; getCachedInput may replace it with an NV21
     * copy.
     */
    @Nullable
    public volatile ByteBuffer buffer;
    /**
     * Built on the first successful getCachedInput call; later calls return it whatever flags they
     * pass.
     */
    @Nullable
    public volatile VisionFrame cachedInput;
    /**
     * Set by getByteArray only for unrotated buffer data or for data encoded from the bitmap.
     */
    @Nullable
    public volatile byte[] nv21Bytes;
    /**
     * Must be set whenever buffer is set, because the buffer paths read it without a null check.
     */
    @Nullable
    public volatile ImageMetadata metadata;

    public VisionImage(@NonNull Bitmap bitmap) {
        Preconditions.checkNotNull((Object) bitmap);
        this.bitmap = bitmap;
    }

    public final Bitmap getBitmap() {
        if (this.bitmap != null) {
            return this.bitmap;
        }
        synchronized (this) {
            // Checks again under the lock so that concurrent callers decode only once.
            if (this.bitmap == null) {
                // Passing false allows rotated buffer bytes; the rotation is applied to the
                // decoded bitmap below.
                byte[] byteArray = getByteArray(false);
                Bitmap decoded = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                // For example, rotation 1 turns the decoded bitmap by 90 degrees; with no metadata
                // the bitmap is kept as decoded.
                this.bitmap = metadata != null ? rotate(decoded, metadata.rotation) : decoded;
            }
        }
        return this.bitmap;
    }

    public final synchronized VisionFrame getCachedInput(boolean bitmapOnly, boolean nv21Only) {
        // Rejects only the case where both flags are true.
        Preconditions.checkArgument(!bitmapOnly || !nv21Only, (Object) "Can't restrict to bitmap-only and NV21 byte buffer-only");
        if (this.cachedInput == null) {
            VisionFrame frame = new VisionFrame(null);
            if (this.buffer != null && !bitmapOnly) {
                // A YV12 buffer is converted to NV21 when NV21 input is required
                if (nv21Only && metadata.format != 17) {
                    if (metadata.format != 842094169) {
                        throw new IllegalStateException("Must be one of: IMAGE_FORMAT_NV21, IMAGE_FORMAT_YV12");
                    }
                    // Replaces the stored buffer, and metadata just below, so that both keep
                    // describing NV21 for later calls, including getByteArray.
                    this.buffer = ByteBuffer.wrap(ImageConvertUtils.yv12ToNv21(ImageConvertUtils.toByteArray(this.buffer)));
                    Preconditions.checkArgument(true);
                    int width = metadata.width;
                    Preconditions.checkArgument(width > 0, (Object) "Image buffer width should be positive.");
                    int height = metadata.height;
                    Preconditions.checkArgument(height > 0, (Object) "Image buffer height should be positive.");
                    int rotation = metadata.rotation;
                    // Rotation is an index from 0 to 3, not a number of degrees.
                    Preconditions.checkArgument(rotation == 0 || rotation == 1 || rotation == 2 || rotation == 3);
                    this.metadata = new ImageMetadata(width, height, rotation, 17, null);
                }
                ByteBuffer byteBuffer = this.buffer;
                int width = metadata.width;
                int height = metadata.height;
                int format = metadata.format;
                int frameFormat;
                // Any format other than NV21 or YV12 becomes 0, which the format check below
                // rejects as unsupported.
                if (format == 17) {
                    frameFormat = 17;
                } else if (format == 842094169) {
                    frameFormat = 842094169;
                } else {
                    frameFormat = 0;
                }
                if (byteBuffer == null) {
                    throw new IllegalArgumentException("Null image data supplied.");
                } else if (byteBuffer.capacity() < width * height) {
                    throw new IllegalArgumentException("Invalid image data size.");
                } else {
                    if (frameFormat == 16 ||
                            frameFormat == 17 ||
                            frameFormat == 842094169)
                    {
                        frame.imageData = byteBuffer;
                        VisionFrame.Metadata frameMetadata = frame.metadata;
                        VisionFrame.Metadata.setWidth(frameMetadata, width);
                        VisionFrame.Metadata.setHeight(frameMetadata, height);
                        frameMetadata.format = frameFormat;
                        int frameRotation;
                        // Passes the rotation index through unchanged and rejects values outside 0
                        // to 3.
                        switch (metadata.rotation) {
                            case 0:
                                frameRotation = 0;
                                break;
                            case 1:
                                frameRotation = 1;
                                break;
                            case 2:
                                frameRotation = 2;
                                break;
                            case 3:
                                frameRotation = 3;
                                break;
                            default:
                                StringBuilder sb2 = new StringBuilder(29);
                                sb2.append("Invalid rotation: ");
                                sb2.append(metadata.rotation);
                                throw new IllegalArgumentException(sb2.toString());
                        }
                        frame.metadata.rotation = frameRotation;
                    } else {
                        StringBuilder sb3 = new StringBuilder(37);
                        sb3.append("Unsupported image format: ");
                        sb3.append(frameFormat);
                        throw new IllegalArgumentException(sb3.toString());
                    }
                }
            } else {
                // Taken when no buffer is set or bitmapOnly is true; only the bitmap and its size
                // are set here.
                Bitmap bitmap = getBitmap();
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                frame.bitmap = bitmap;
                VisionFrame.Metadata frameMetadata = frame.metadata;
                VisionFrame.Metadata.setWidth(frameMetadata, width);
                VisionFrame.Metadata.setHeight(frameMetadata, height);
            }
            long timestamp = this.creationTime;
            frame.metadata.timestampMillis = timestamp;
            // Reached if getBitmap returned null, for example when the bytes could not be decoded.
            if (frame.imageData == null && frame.bitmap == null) {
                throw new IllegalStateException("Missing image data.  Call either setBitmap or setImageData to specify the image");
            }
            // Stored only after every check has passed, so a call that throws leaves the cache
            // empty and the next call tries again.
            this.cachedInput = frame;
        }
        return cachedInput;
    }

    /**
     * Passing true for requireUnrotated makes a rotated buffer use the bitmap path instead.
     */
    public final byte[] getByteArray(boolean requireUnrotated) {
        boolean useBuffer = true;
        // Returns any cached bytes whatever requireUnrotated says; only unrotated or
        // bitmap-derived bytes are ever cached.
        if (nv21Bytes != null) {
            return nv21Bytes;
        }
        synchronized (this) {
            if (nv21Bytes != null) {
                return nv21Bytes;
            }
            if (buffer == null ||
                    (requireUnrotated && metadata.rotation != 0)) {
                useBuffer = false;
            }
            if (useBuffer) {
                byte[] bytes = ImageConvertUtils.toByteArray(this.buffer);
                byte[] nv21;
                switch (this.metadata.format) {
                    case 17:
                        nv21 = bytes;
                        break;
                    case 842094169:
                        nv21 = ImageConvertUtils.yv12ToNv21(bytes);
                        break;
                    default:
                        throw new IllegalStateException("Must be one of: IMAGE_FORMAT_NV21, IMAGE_FORMAT_YV12");
                }
                byte[] encoded = ImageConvertUtils.encodeNv21(nv21, metadata.width, metadata.height);
                // Only unrotated results are cached
                if (metadata.rotation == 0) {
                    nv21Bytes = encoded;
                }
                // A rotated result is not cached, so each such call encodes it again.
                return encoded;
            }
            // Bytes from the bitmap are cached without any rotation check.
            nv21Bytes = ImageConvertUtils.encodeBitmap(getBitmap());
            return nv21Bytes;
        }
    }

    /**
     * Maps rotation index 0, 1, 2 or 3 to 0, 90, 180 or 270 degrees; any other index throws.
     */
    public static Bitmap rotate(Bitmap bitmap, int rotation) {
        int degrees = 0;
        switch (rotation) {
            case 0:
                break;
            case 1:
                degrees = 90;
                break;
            case 2:
                degrees = 180;
                break;
            case 3:
                degrees = 270;
                break;
            default:
                throw new IllegalArgumentException(StringUtils.concat(29, "Invalid rotation: ", rotation));
        }
        if (degrees == 0) {
            // Index 0 returns the same Bitmap object without making a copy.
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate((float) degrees);
        // Builds a new filtered bitmap from the whole source; for 90 and 270 degrees the width and
        // height swap.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
