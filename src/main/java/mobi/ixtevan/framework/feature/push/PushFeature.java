/*
 * Configures push notifications from a Builder-made Bundle and keeps the registration state in the
 * preferences that SessionManager.forClass returns for PushFeature. attach copies the display
 * settings into those preferences and creates the PushNotifier. register and clearRegistration
 * then read and write the same preferences. register sends a request built by RegisterRequest and
 * records the server's answer later, through its listener. Every write uses commit, so the values
 * are stored when the call returns.
 */
package mobi.ixtevan.framework.feature.push;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.UUID;

import mobi.ixtevan.framework.ActivityCallbackList;
import mobi.ixtevan.framework.Module;
import mobi.ixtevan.framework.Registrar;
import mobi.ixtevan.framework.feature.push.register.RegisterRequest;
import mobi.ixtevan.framework.feature.push.register.RegisterResponse;
import mobi.ixtevan.http.ApiRequest;
import mobi.ixtevan.http.CachingRequestTask;
import mobi.ixtevan.http.ResponseListener;
import mobi.ixtevan.http.RequestResult;
import mobi.ixtevan.session.SessionManager;

/**
 * Push notifications. At start it stores what notifications and the push registration read in its
 * preferences (SessionManager.forClass(PushFeature.class)): "appsmallicon", "silhouetteicon",
 * "appname" and "pushapp"; "pushurl" (ending in "/") may point the registration elsewhere, and the
 * registration itself keeps "token", "active", "deviceid" and "registered". It also creates the
 * PushNotifier with its default channel.
 */
public class PushFeature implements Module {

    /**
     * Turns push messages on for this device and registers it with the push server, which answers
     * with the device id kept under "deviceid"; "registered" is set once that succeeded. No push
     * service library is at hand, so the device's push token is made here once and kept.
     */
    public static void register(Context context) {
        SharedPreferences preferences = SessionManager.forClass(PushFeature.class);
        // A token is made only when none is stored, so repeated calls keep the same one. After
        // clearRegistration removes it, the next register makes a new one.
        if (preferences.getString("token", null) == null)
            preferences.edit().putString("token", UUID.randomUUID().toString()).commit();
        // "active" is set before the request is built, so it stays true even when no request can
        // be made.
        preferences.edit().putBoolean("active", true).commit();
        ApiRequest request = RegisterRequest.buildRequest(context);
        // With no request nothing is sent and "registered" keeps its earlier value.
        if (request == null)
            return;
        request.setListener(new ResponseListener<String>() {
            @Override
            public void onStart(CachingRequestTask<String> task) {
            }

            @Override
            public void onSuccess(CachingRequestTask<String> task, RequestResult<String> cachedResponse) {
            }

            @Override
            public void onResult(CachingRequestTask<String> task, RequestResult<String> result, boolean changed) {
                // The cast needs the result delivered for this request to be a RegisterResponse.
                RegisterResponse response = (RegisterResponse) result;
                if (response.isSuccess())
                    SessionManager.forClass(PushFeature.class).edit().putString("deviceid", response.getDeviceId())
                            .putBoolean("registered", true).commit();
            }

            @Override
            public void onError(CachingRequestTask<String> task) {
            }

            @Override
            public void onCancel(CachingRequestTask<String> task) {
            }

            @Override
            public ResponseListener<String> setFromCache(boolean fromCache) {
                return this;
            }
        });
        request.send();
    }

    /**
     * Forgets this device's push registration.
     */
    public static void clearRegistration(Context context) {
        // "active" is left as it is; only the token, the device id and the registered flag change.
        SessionManager.forClass(PushFeature.class).edit().remove("token").remove("deviceid")
                .putBoolean("registered", false).commit();
    }

    @Override
    public void attach(Bundle arguments, Application application, Registrar registrar) {
        // A missing int is stored as 0 and a missing String clears its key, so each start replaces
        // what the previous one stored.
        SessionManager.forClass(PushFeature.class).edit()
                .putInt("appsmallicon", arguments.getInt("appsmallicon"))
                .putInt("silhouetteicon", arguments.getInt("silhouetteicon"))
                .putString("appname", arguments.getString("appname"))
                .putString("pushapp", arguments.getString("pushapp"))
                .commit();

        PushNotifier.create(application).restoreChannels(null);
    }

    @Override
    public void registerActivityCallbacks(ActivityCallbackList callbacks, Activity activity, Bundle savedInstanceState) {
    }

    public static class Builder {

        /**
         * Holds the keys attach reads (pushapp, appsmallicon, silhouetteicon, appname) along with
         * the others the setters write.
         */
        private final Bundle args = new Bundle();

        /**
         * pushId is the sender id of the push service, pushApp the app's name at the push server
         * and launcher the activity a notification opens.
         */
        public Builder(String pushId, String pushApp, Class<? extends Activity> launcher) {
            args.putString("push_id", pushId);
            args.putString("pushapp", pushApp);
            args.putSerializable("launcher", launcher);
        }

        public Builder setIcon(int icon) {
            args.putInt("appsmallicon", icon);
            return this;
        }

        public Builder setSmallIcon(int smallIcon) {
            args.putInt("silhouetteicon", smallIcon);
            return this;
        }

        public Builder setHandler(Class<?> handler) {
            args.putSerializable("handler", handler);
            return this;
        }

        public Builder setTitle(String title) {
            args.putString("appname", title);
            return this;
        }

        public Builder setDebug(boolean debug) {
            args.putBoolean("debug", debug);
            return this;
        }

        public Bundle build() {
            // Returns the builder's own Bundle, not a copy, so setters called after build still
            // change it.
            return args;
        }
    }
}
