package org.robolectric.shadows;

import org.robolectric.shadow.api.Shadow;

/** Grants permissions as Android does at install time, before the application exists (Robolectric keeps this call package-private). */
public final class HostPermissions {
    private HostPermissions() {
    }

    public static void grant(String... permissions) {
        ShadowInstrumentation instrumentation = Shadow.extract(ShadowInstrumentation.getInstrumentation());
        instrumentation.grantPermissions(permissions);
    }
}
