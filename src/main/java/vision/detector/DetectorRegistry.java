/*
 * Maps each FirebaseApp's persistence key to a single registry in a shared static map. getInstance
 * looks the key up and creates and stores a registry on first use, then returns the stored one on
 * every later call. The check and the insert run under the map's lock, so they happen as one step.
 * getDefaultInstance uses the same path with the default FirebaseApp.
 */
package vision.detector;

import android.support.annotation.NonNull;

import com.google.firebase.FirebaseApp;

import com.google.android.gms.common.internal.Preconditions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import vision.detector.barcode.BarcodeFormatFlags;
import vision.detector.options.DetectorOptions;

/**
 * Holds one registry per FirebaseApp, keyed by the app's persistence key.
 */
public class DetectorRegistry {
    /**
     * Shared by all threads; getInstance reads and writes it only while synchronized on the map
     * itself.
     */
    public static final Map<String, DetectorRegistry> instances = new HashMap<>();
    public final FirebaseApp app;

    static {
        // Default option sets, built once when the class is loaded
        new DetectorOptions(10, 1, false, null);
        new BarcodeFormatFlags(0, null);
        Preconditions.checkNotNull(new ArrayList(), (Object) "Provided hinted languages can not be null");
        Preconditions.checkNotNull(new ArrayList(), (Object) "Provided hinted languages can not be null");
    }

    public DetectorRegistry(FirebaseApp firebaseApp) {
        this.app = firebaseApp;
    }

    public static DetectorRegistry getDefaultInstance() {
        // Resolves the default app first, then goes through the same keyed lookup as any other
        // app.
        return getInstance(FirebaseApp.getInstance());
    }

    public static DetectorRegistry getInstance(@NonNull FirebaseApp firebaseApp) {
        Preconditions.checkNotNull(firebaseApp, (Object) "FirebaseApp can not be null");
        // Two FirebaseApp objects with the same persistence key share one registry.
        String c = firebaseApp.getPersistenceKey();
        // Without this lock, two threads could both miss the lookup and each store a different
        // registry for the same key.
        synchronized (instances) {
            DetectorRegistry detectorRegistry = instances.get(c);
            if (detectorRegistry != null) {
                return detectorRegistry;
            }
            DetectorRegistry detectorRegistry2 = new DetectorRegistry(firebaseApp);
            // A registry made by calling the constructor directly is never put in this map; only
            // ones created here are.
            instances.put(c, detectorRegistry2);
            return detectorRegistry2;
        }
    }
}
