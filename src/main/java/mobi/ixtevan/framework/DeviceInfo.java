package mobi.ixtevan.framework;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;

import mobi.ixtevan.session.SessionManager;
import mobi.ixtevan.http.ApiRequest;

public class DeviceInfo implements Serializable {

    /**
     * The key uses the host of ApiRequest.getApiUrl(). If that does not parse as a URL, the
     * lookup uses an empty host. Returns null when nothing is stored.
     */
    public static String getDeviceId() {
        String defaultDomain = "";

        try {
            defaultDomain = new URL(ApiRequest.getApiUrl()).getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        return SessionManager.getPreferences(DeviceInfo.class).getString("deviceid-" + defaultDomain, null);
    }

    public static String getDeviceIdFor(String domain) {
        return SessionManager.getPreferences(DeviceInfo.class).getString("deviceid-" + domain, null);
    }

    public static void setDeviceIdFor(String domain, String deviceId) {
        // apply writes asynchronously. A read right after this in the same process still sees the
        // new value.
        SessionManager.getPreferences(DeviceInfo.class).edit().putString("deviceid-" + domain, deviceId).apply();
    }

    /**
     * On M and later this returns the ANDROID_ID text. Below M it returns a UUID built from hashes
     * of ANDROID_ID, the device id and the SIM serial. The "" + prefix turns a null into the text
     * "null" rather than throwing.
     */
    public static String generateDeviceId(Context context) {

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        final String androidId = "" + android.provider.Settings.Secure.getString(
                context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        String result = "" + androidId;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            //noinspection deprecation
            final String tmDevice = "" + tm.getDeviceId();
            //noinspection deprecation
            final String tmSerial = "" + tm.getSimSerialNumber();

            // The shift is done on an int, so the low bits come from both hashes combined
            UUID deviceUuid = new UUID(androidId.hashCode(), (tmDevice.hashCode() << 32) | tmSerial.hashCode());
            result = deviceUuid.toString();
        }

        return result;
    }
}
