// Stand-in for com.facebook.login.LoginManager (Facebook Android SDK, facebook-login).
// Plain stand-in for the Facebook sign-in service: no Facebook dialog or app exists here. A login
// answers cancelled, as when the user closes the dialog, unless a test's own call to
// setSignedInUser (a stand-in member, not in the real SDK) has named the Facebook account that
// signs in: its access token and its Graph "/me" fields (id, email, first_name, last_name,
// ids_for_business, ...). Results arrive on the main thread, as the real SDK delivers them.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;

import org.json.JSONObject;

import java.util.Collection;
import java.util.HashSet;

public class LoginManager {

    private static final LoginManager instance = new LoginManager();

    private FacebookCallback<LoginResult> callback;

    private static String signedInToken;
    private static JSONObject signedInFields;

    LoginManager() {
    }

    public static LoginManager getInstance() {
        return instance;
    }

    /**
     * Stand-in only: the account a login signs in with from now on, or none (null) so that a
     * login answers cancelled.
     */
    public static synchronized void setSignedInUser(String accessToken, JSONObject meFields) {
        signedInToken = accessToken;
        signedInFields = meFields;
        if (accessToken == null)
            AccessToken.setCurrentAccessToken(null);
    }

    /** Stand-in only: read by the stand-in GraphRequest. */
    public static synchronized String getSignedInUserToken() {
        return signedInToken;
    }

    public static synchronized JSONObject getSignedInUserFields() {
        return signedInFields;
    }

    public void logOut() {
        // Only the token is cleared here; the SDK also clears the current profile.
        AccessToken.setCurrentAccessToken(null);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        // The manager is ignored; the SDK registers the callback with it, and results arrive
        // through its onActivityResult.
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, final Collection<String> permissions) {
        final FacebookCallback<LoginResult> callback = this.callback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String token = getSignedInUserToken();
                JSONObject fields = getSignedInUserFields();
                if (token == null) {
                    if (callback != null)
                        callback.onCancel();
                    return;
                }
                // The package name is used as the application id here; the SDK uses the Facebook
                // app id.
                AccessToken accessToken = new AccessToken(token,
                        FacebookSdk.isInitialized() ? FacebookSdk.getApplicationContext().getPackageName() : null,
                        fields == null ? null : fields.optString("id", null));
                AccessToken.setCurrentAccessToken(accessToken);
                if (callback != null)
                    callback.onSuccess(new LoginResult(accessToken,
                            permissions == null ? new HashSet<String>() : new HashSet<String>(permissions)));
            }
        });
    }
}
