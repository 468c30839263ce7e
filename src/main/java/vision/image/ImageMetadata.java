/*
 * Immutable holder for a buffer's width, height, rotation index and format code; the extras
 * argument is not stored.
 */
package vision.image;

public class ImageMetadata {
    public final int format;
    public final int height;
    public final int rotation;
    public final int width;

    public ImageMetadata(int width, int height, int rotation, int format, ImageExtras imageExtras) {
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        this.format = format;
    }
}
