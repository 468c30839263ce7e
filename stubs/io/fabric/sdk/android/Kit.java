// Stand-in for Fabric's io.fabric.sdk.android.Kit (SDK not served by any registry), written from its callers:
// the type of the kits handed to Fabric.with.
package io.fabric.sdk.android;

public abstract class Kit {
}
