/*
 * Stores a session string per domain and a single user id. Sessions go through the keystore helper
 * when the module registered under activeFeatureId is an enabled security feature on API 18 or
 * higher; otherwise they go to plain preferences. Reads and writes use the same test, so a session
 * is only found in the store that matches the current state.
 */
package mobi.ixtevan.framework;

import android.os.Build;

import java.io.Serializable;

import mobi.ixtevan.session.SessionManager;
import mobi.ixtevan.framework.feature.FeatureRegistry;
import mobi.ixtevan.keystore.FailureCallback;
import mobi.ixtevan.keystore.KeystoreEndDecHelper;

public class SessionStore implements Serializable{

    public static int securityFeatureId = R.id.feature_security;
    /**
     * Copied from securityFeatureId when the class loads, so assigning securityFeatureId later
     * does not change which module is checked.
     */
    private static int activeFeatureId = securityFeatureId;
		
	public static String getSession(final String domain) {

        FeatureRegistry.SecurityFeature security = (FeatureRegistry.SecurityFeature) Framework.getModule(activeFeatureId);
        final String key = "session-" + domain;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && security != null && security.isEnabled()) {
            return KeystoreEndDecHelper.getInstance().loadDecrypted(security.getContext(),
                key, new FailureCallback() {
                    // This empty callback means keystore failures are ignored.
                    @Override public void onFailure() { }
            });
        }
        return SessionManager.getPreferences(SessionStore.class).getString(key, null);
	}

    public static void putSession(final String domain, final String session) {

        FeatureRegistry.SecurityFeature security = (FeatureRegistry.SecurityFeature) Framework.getModule(activeFeatureId);
        final String key = "session-" + domain;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && security != null && security.isEnabled()) {
            KeystoreEndDecHelper.getInstance().saveEncrypted(security.getContext(),
                key, session, new FailureCallback() {
                    @Override public void onFailure() { }
            });
       } else {
           SessionManager.getPreferences(SessionStore.class).edit().putString(key, session).apply();
        }
    }

    public static String getUserId() {
        return SessionManager.getPreferences(SessionStore.class).getString("userid", null);
    }

    /**
     * commit writes synchronously, unlike the apply used for sessions.
     */
    public static void setUserId(final String uid) {
        SessionManager.getPreferences(SessionStore.class).edit()
                .putString("userid", uid).commit();
    }
}
