/*
 * Verifies a purchase by decoding the public key as an X.509 key spec, hashing the signed JSON
 * text with SHA-1 and checking the RSA signature; every failure returns false with a log line
 * rather than throwing.
 */
package util;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks the store's signature on purchase data (SHA1withRSA) against the app's Base64-encoded
 * RSA public key. Without a key, data or signature nothing verifies.
 */
public class Security {
    private static final String TAG = "IABUtil/Security";

    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        // Empty or null inputs fail fast before any key parsing.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) {
            Log.e(TAG, "Purchase verification failed: missing data.");
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // The signature covers the exact JSON text, so the string must be passed as received,
            // not re-serialized.
            sig.update(signedData.getBytes());
            if (!sig.verify(Base64.decode(signature, Base64.DEFAULT))) {
                Log.e(TAG, "Signature verification failed.");
                return false;
            }
            return true;
        } catch (NoSuchAlgorithmException | InvalidKeySpecException | InvalidKeyException | SignatureException
                | IllegalArgumentException e) {
            // Base64.decode throws IllegalArgumentException on malformed Base64, so a bad key or
            // signature string ends here as false too.
            Log.e(TAG, "Signature verification failed: " + e);
            return false;
        }
    }
}
