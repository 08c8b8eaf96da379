/*
 * Loads a JSON asset into a SafeJsonObject and copies per-host session and device-id settings from
 * one URL's host to another. The two static helpers share no state, and the copy goes through
 * SessionStore and DeviceInfo.
 */
package mobi.ixtevan.config;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import mobi.ixtevan.framework.DeviceInfo;
import mobi.ixtevan.framework.SessionStore;
import mobi.ixtevan.http.json.SafeJsonObject;

import org.json.JSONException;

public class AssetConfigLoader {
    public static SafeJsonObject loadConfig(Context context, String assetName) {
        SafeJsonObject config = null;

        try {
            InputStream is = context.getAssets().open(assetName);
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();

            // Bytes are decoded as UTF-8 before parsing, whatever the device's default charset.
            String json = new String(buffer, "UTF-8");
            config = new SafeJsonObject(json);
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        catch (JSONException ex) {
            ex.printStackTrace();
        }

        // Stays null when opening, reading or parsing fails; the exception is only printed, so
        // callers must check for null.
        return config;
    }

    /**
     * Gives urlTo's host the session and device id stored for urlFrom's host, overwriting any it had.
     * Only the host names are compared.
     */
    public static void copyHostSettings(URL urlFrom, URL urlTo) {
        SessionStore.putSession(urlTo.getHost(), SessionStore.getSession(urlFrom.getHost()));
        DeviceInfo.setDeviceIdFor(urlTo.getHost(), DeviceInfo.getDeviceIdFor(urlFrom.getHost()));
    }
}
