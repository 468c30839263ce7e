package vision.detector.barcode;

/**
 * Unused marker parameter type of the {@link BarcodeFormatFlags} constructor.
 */
public final class BarcodeExtras {}
