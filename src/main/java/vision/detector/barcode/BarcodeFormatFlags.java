/*
 * Wraps an int of barcode format bits and compares instances by that int alone. Also holds a
 * static table that maps each single-bit value to a BarcodeFormat.
 */
package vision.detector.barcode;

import mlkit.BarcodeFormat;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class BarcodeFormatFlags {
    public final int format;

    /**
     * Keys are powers of two from 1 to 4096, one bit per format. A combined value such as 33 (1
     * and 32) has no entry, so get(33) returns null and each set bit has to be looked up
     * separately.
     */
    public static final Map<Integer, BarcodeFormat> formats = new HashMap();
    static {
        formats.put(1, BarcodeFormat.CODE_128);
        formats.put(2, BarcodeFormat.CODE_39);
        formats.put(4, BarcodeFormat.CODE_93);
        formats.put(8, BarcodeFormat.CODABAR);
        formats.put(16, BarcodeFormat.DATA_MATRIX);
        formats.put(32, BarcodeFormat.EAN_13);
        formats.put(64, BarcodeFormat.EAN_8);
        formats.put(128, BarcodeFormat.ITF);
        formats.put(256, BarcodeFormat.QR_CODE);
        formats.put(512, BarcodeFormat.UPC_A);
        formats.put(1024, BarcodeFormat.UPC_E);
        formats.put(2048, BarcodeFormat.PDF417);
        formats.put(4096, BarcodeFormat.AZTEC);
    }

    /**
     * Only the format bits are stored; the extras argument is ignored.
     */
    public BarcodeFormatFlags(int format, BarcodeExtras barcodeExtras) {
        this.format = format;
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof BarcodeFormatFlags)) {
            return false;
        }
        // Equality rests only on the format bits, so two instances built with 0 are equal.
        return this.format == ((BarcodeFormatFlags) obj).format;
    }

    public int hashCode() {
        Object[] values = new Object[1];
        // Hashes the boxed format through Arrays.hashCode, so equal formats give equal hashes.
        values[0] = this.format;
        return Arrays.hashCode(values);
    }
}
