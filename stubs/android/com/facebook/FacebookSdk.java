// Stand-in for com.facebook.FacebookSdk (Facebook Android SDK, facebook-core), not served by a registry here.
// Plain stand-in: remembers the application context; nothing is contacted.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static synchronized boolean isInitialized() {
        return applicationContext != null;
    }

    public static Context getApplicationContext() {
        // Null before sdkInitialize here; the SDK throws when it is not initialized.
        return applicationContext;
    }
}
