// Stand-in for com.google.firebase.analytics.FirebaseAnalytics (Firebase Analytics for Android).
// Plain stand-in: records the screens it is told about in memory and sends nothing.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    /** Screen names set through setCurrentScreen, in order. */
    public final List<String> screens = new ArrayList<String>();

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /**
     * Keeps only the name, dropping the activity and class override that the real call uses.
     */
    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        screens.add(screenName);
    }
}
