/*
 * Builds the GET request that registers this device's push token with the push server. The URL is
 * taken from settings and the parameters come from stored push settings, the session user and
 * device info. If the URL cannot be parsed, the result is null.
 */
package mobi.ixtevan.framework.feature.push.register;

import android.content.Context;
import android.os.Build;

import java.net.MalformedURLException;
import java.net.URL;

import mobi.ixtevan.session.SessionManager;
import mobi.ixtevan.framework.DeviceInfo;
import mobi.ixtevan.framework.SessionStore;
import mobi.ixtevan.framework.feature.push.PushFeature;
import mobi.ixtevan.http.ApiRequest;

public class RegisterRequest extends ApiRequest {

    protected static String baseUrl = "https://api.example/push/";


    /**
     * Not used by buildRequest, which creates its request through newGetRequest.
     */
    protected RegisterRequest() {
        super(null, null, 0, false);

    }

    public static ApiRequest buildRequest(Context context) {

        // Called before any settings are read below.
        init(context);

        // A stored pushurl replaces baseUrl and registerpush.php is appended to either, so the
        // stored value needs its trailing slash.
        String url = SessionManager.forClass(PushFeature.class)
                .getString("pushurl", baseUrl) + "registerpush.php";

        ApiRequest request = null;

        try {
            // The URL constructor serves only as a syntax check. MalformedURLException leaves request
            // null.
            if (new URL(url) != null) {
                request = newGetRequest(url,
                        new RegisterResponse(), false);
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        if (request != null) {

            request.addParam("token", SessionManager.forClass(PushFeature.class)
                    .getString("token", null));
            request.addParam("osversion", android.os.Build.VERSION.RELEASE);
            request.addParam("format", "json");
            // Sent as 1 or 0; with no stored value the device counts as active and 1 is sent.
            request.addParam("activated", SessionManager.forClass(PushFeature.class).getBoolean("active", true) ? 1 : 0);
            request.addParam("application", SessionManager.forClass(PushFeature.class).getString("pushapp", "framework"));

            // The server-assigned device id is sent only once one has been stored; first
            // registrations go without it.
            String deviceId = SessionManager.forClass(PushFeature.class).getString("deviceid", null);

            if (deviceId != null) {
                request.addParam("deviceid", deviceId);
            }

            // The user id is added only when a user is known, so anonymous devices register too.
            if (SessionStore.getUserId() != null) {
                request.addParam("userid", SessionStore.getUserId());
            }

            if (DeviceInfo.getDeviceId() != null) {
                request.addParam("fm_deviceid", DeviceInfo.getDeviceId());
            }

        }

        return request;
    }

}
