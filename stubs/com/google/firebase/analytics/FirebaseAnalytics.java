// Stand-in for com.google.firebase.analytics.FirebaseAnalytics (firebase-analytics is not served by any registry
// at a version that fits), written from its caller (MainActivity: FirebaseAnalytics.getInstance(this)): a plain
// stand-in that sends nothing.
package com.google.firebase.analytics;

import android.content.Context;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }
}
