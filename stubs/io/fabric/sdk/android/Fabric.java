// Stand-in for Fabric's io.fabric.sdk.android.Fabric (SDK not served by any registry), written from its caller
// (MainActivity: Fabric.with(this, new Crashlytics())): a plain stand-in that keeps the kits and reports nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static Fabric singleton;
    private final Kit[] kits;

    private Fabric(Kit[] kits) {
        this.kits = kits;
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric(kits);
        }
        return singleton;
    }
}
