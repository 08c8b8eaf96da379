/*
 * Groups framework modules as nested classes. SecurityFeature reads its switch and the key subject
 * from the Bundle given to attach. It passes the key subject to KeystoreEndDecHelper.initialize,
 * then gives callers the flag and the application context.
 */
package mobi.ixtevan.framework.feature;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import mobi.ixtevan.framework.ActivityCallbackList;
import mobi.ixtevan.framework.Module;
import mobi.ixtevan.framework.Registrar;
import mobi.ixtevan.keystore.KeystoreEndDecHelper;

/**
 * Modules of the framework that other framework classes look up by type.
 */
public final class FeatureRegistry {

    /**
     * Keeps SessionStore's session tokens in the keystore. Args: "enabled" boolean, and the key
     * subject "cn", "org", "country" Strings plus "auth" boolean (user authentication required).
     */
    public static class SecurityFeature implements Module {

        private boolean enabled;
        private Context context;

        @Override
        public void attach(Bundle arguments, Application application, Registrar registrar) {
            // The context is kept even when arguments are null. In that case enabled stays false
            // and the keystore helper is not initialized.
            this.context = application;
            if (arguments == null) {
                return;
            }
            this.enabled = arguments.getBoolean("enabled");
            // Missing Strings come through as null and a missing "auth" as false.
            KeystoreEndDecHelper.initialize(arguments.getString("cn"), arguments.getString("org"),
                    arguments.getString("country"), arguments.getBoolean("auth"));
        }

        @Override
        public void registerActivityCallbacks(ActivityCallbackList callbacks, Activity activity, Bundle savedInstanceState) {

        }

        public boolean isEnabled() {
            return enabled;
        }

        public Context getContext() {
            return context;
        }
    }
}
