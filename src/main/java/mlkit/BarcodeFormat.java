package mlkit;

/**
 * Barcode formats a scanner may look for; BarcodeFormatFlags maps each format bit to one of these.
 */
public enum BarcodeFormat {
    CODE_128,
    CODE_39,
    CODE_93,
    CODABAR,
    DATA_MATRIX,
    EAN_13,
    EAN_8,
    ITF,
    QR_CODE,
    UPC_A,
    UPC_E,
    PDF417,
    AZTEC
}
