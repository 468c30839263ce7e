// Stand-in for com.crashlytics.android.Crashlytics (SDK not served by any registry), written from its caller
// (MainActivity: Fabric.with(this, new Crashlytics())): a plain kit that sends no crash reports.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    public Crashlytics() {
    }
}
