package vision.image;

/**
 * Unused marker parameter type of the {@link ImageMetadata} constructor.
 */
public final class ImageExtras {}
