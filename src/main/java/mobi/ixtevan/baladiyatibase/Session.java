/*
 * Keeps the user's session flags (logged in, active, verified, remembered, locked) in one
 * process-wide object. Each setter changes one flag and then saves the whole object through
 * SessionManager under the key "session". getInstance loads the saved copy on its first call, and
 * creates a session with every flag false if nothing is stored. getCurrent returns null until
 * getInstance has run.
 */
package mobi.ixtevan.baladiyatibase;

import android.content.Context;

import java.io.Serializable;

import mobi.ixtevan.baladiyatibase.utils.LanguageHelper;
import mobi.ixtevan.session.DeviceIdProvider;
import mobi.ixtevan.session.SessionManager;

public class Session implements Serializable {
    private static Session instance;
    private boolean isActive = false;
    private boolean isVerified = false;
    private boolean isLoggedIn = false;
    /**
     * This field is public, but assigning it directly does not save the session; only
     * setRemembered persists the change.
     */
    public boolean isRemembered = false;
    private boolean isLocked = false;

    private Session() {
    }

    public boolean isLoggedInFlag() {
        return this.isLoggedIn;
    }

    public boolean isLocked() {
        return this.isLocked;
    }

    public void setLocked(boolean locked) {
        this.isLocked = locked;
        save();
    }

    public void setLoggedIn(boolean loggedIn) {
        this.isLoggedIn = loggedIn;
        save();
    }

    public boolean isActiveFlag() {
        return this.isActive;
    }

    public boolean isVerifiedFlag() {
        return this.isVerified;
    }

    public void setActive(boolean active) {
        this.isActive = active;
        save();
    }

    public void setVerified(boolean verified) {
        this.isVerified = verified;
        save();
    }

    public boolean save() {
        // Returns the result of SessionManager's put, so callers can see whether the write went
        // through.
        return SessionManager.getInstance().put("session", this);
    }

    public boolean isRemembered() {
        return isRemembered;
    }

    public void setRemembered(boolean isRemembered) {
        this.isRemembered = isRemembered;
        save();
    }

    public boolean logout(Context context) {
        // All five flags are cleared in memory first, because the save at the end writes them back
        // after SessionManager has been cleared.
        isLoggedIn = false;
        isActive = false;
        isVerified = false;
        isRemembered = false;
        isLocked = false;
        SessionManager.getInstance().clear();
        // The selected municipality is reset to an empty value as part of logging out.
        LanguageHelper.PreferenceStore.saveSelectedMunicipality(context, "", true);
        return this.save();
    }

    public static Session getInstance(Context context) {
        if (instance == null) {
            // The stored session is read with the device id as the second argument; a null result
            // falls through to a new session below.
            instance = (Session) SessionManager.getInstance().get("session", DeviceIdProvider.getDeviceId());
        }
        if (instance == null) {
            instance = new Session();
        }
        return instance;
    }

    public static Session getCurrent() {
        return instance;
    }
}
