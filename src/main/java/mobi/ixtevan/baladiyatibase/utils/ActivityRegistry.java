/*
 * Static slots for activity classes, null until the application assigns them. They must be set
 * before any code that builds an Intent from them runs.
 */
package mobi.ixtevan.baladiyatibase.utils;

import android.app.Activity;

/**
 * The app's own activity classes for the screens the shared code opens. The application fills
 * these slots in onInitialize.
 */
public class ActivityRegistry {

    public static Class<? extends Activity> launcherActivity;
    public static Class<? extends Activity> loginActivity;
    public static Class<? extends Activity> mainActivity;
    public static Class<? extends Activity> signUpActivity;
    public static Class<? extends Activity> aboutActivity;
    public static Class<? extends Activity> profileActivity;
    public static Class<? extends Activity> inboxActivity;
    public static Class<? extends Activity> inboxDetailsActivity;
}
