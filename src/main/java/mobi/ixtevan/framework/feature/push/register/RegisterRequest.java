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


    protected RegisterRequest() {
        super(null, null, 0, false);

    }

    /**
     * Builds the GET registration call to the stored push URL, or baseUrl, with the script name
     * appended directly, so the stored URL must end in a slash. Returns null when the URL does not
     * parse.
     */
    public static ApiRequest buildRequest(Context context) {

        init(context);

        String url = SessionManager.forClass(PushFeature.class)
                .getString("pushurl", baseUrl) + "registerpush.php";

        ApiRequest get = null;

        try {
            // The URL constructor serves only as a syntax check. MalformedURLException leaves get
            // null.
            if (new URL(url) != null) {
                get = newGetRequest(url,
                        new RegisterResponse(), false);
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        if (get != null) {

            get.addParam("token", SessionManager.forClass(PushFeature.class)
                    .getString("token", null));
            get.addParam("osversion", android.os.Build.VERSION.RELEASE);
            get.addParam("format", "json");
            // Sent as 1 or 0. A flag that was never stored counts as active.
            get.addParam("activated", SessionManager.forClass(PushFeature.class).getBoolean("active", true) ? 1 : 0);
            get.addParam("application", SessionManager.forClass(PushFeature.class).getString("pushapp", "framework"));

            String deviceId = SessionManager.forClass(PushFeature.class).getString("deviceid", null);

            // The optional ids are sent only when known.
            if (deviceId != null) {
                get.addParam("deviceid", deviceId);
            }

            if (SessionStore.getUserId() != null) {
                get.addParam("userid", SessionStore.getUserId());
            }

            if (DeviceInfo.getDeviceId() != null) {
                get.addParam("fm_deviceid", DeviceInfo.getDeviceId());
            }

        }

        return get;
    }

}
