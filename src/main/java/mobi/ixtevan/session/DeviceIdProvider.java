/*
 * Computes the device id from the context that SessionManager.init stored, so init must run before
 * any call.
 */
package mobi.ixtevan.session;

import mobi.ixtevan.framework.DeviceInfo;

/**
 * The id of this device, which scopes the SessionManager object store.
 */
public class DeviceIdProvider {

    public static String getDeviceId() {
        return DeviceInfo.generateDeviceId(SessionManager.getContext());
    }
}
