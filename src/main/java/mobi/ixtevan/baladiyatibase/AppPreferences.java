/*
 * Turns sign-in screen events into stored flags. Every setter writes straight through and nothing
 * is cached, so the single instance only gives callers one shared object. That instance is created
 * on the first getInstance call. The active, verified and remembered flags set here are the ones
 * the splash screen reads to choose between the home and login screens.
 */
package mobi.ixtevan.baladiyatibase;

import mobi.ixtevan.baladiyatibase.utils.LanguageHelper.PreferenceStore;
import mobi.ixtevan.session.SessionManager;

/**
 * What the sign-in screens record, kept where the rest of the app reads it: signed-in, guest and
 * verification state in the Session, the refresh request in PreferenceStore.
 */
public class AppPreferences {

    private static AppPreferences instance;

    public static AppPreferences getInstance() {
        if (instance == null) {
            instance = new AppPreferences();
        }
        return instance;
    }

    /**
     * The application loads the session at start, so it is there for every screen.
     */
    private Session session() {
        return Session.getCurrent();
    }

    /**
     * A guest is a user who skipped signing in.
     */
    public void setGuestMode(boolean guest) {
        session().setRemembered(guest);
    }

    public void setLoggedIn(boolean loggedIn) {
        // Logging in or out moves loggedIn and active together, so both hold the same value after
        // this call.
        session().setLoggedIn(loggedIn);
        session().setActive(loggedIn);
    }

    /**
     * An account waiting for its code is not verified yet.
     */
    public void setPendingVerification(boolean pending) {
        // The value is inverted: pending true stores verified false, and pending false stores
        // verified true.
        session().setVerified(!pending);
    }

    /**
     * Asks the home screen to load the municipalities again.
     */
    public void setRefreshRequired(boolean refresh) {
        PreferenceStore.setRefreshMunicipalities(refresh);
    }

    public void setFacebookLogin(boolean facebookLogin) {
        // Stored under "facebook_login" in the preferences SessionManager returns for this class,
        // apart from the Session flags above.
        SessionManager.getPreferences(AppPreferences.class).edit().putBoolean("facebook_login", facebookLogin).commit();
    }
}
