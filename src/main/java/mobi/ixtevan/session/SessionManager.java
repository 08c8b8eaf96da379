/*
 * Keeps app state in two places: SharedPreferences files named after a class, and Serializable
 * objects stored one file per key under files/session_store/<device id>. Every method reaches the
 * static context, so init must run first. put and clear always use the current id from
 * DeviceIdProvider, while get takes the id to read under. A read must therefore pass that same id
 * to find what put stored.
 */
package mobi.ixtevan.session;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.Serializable;

import mobi.ixtevan.framework.SessionStore;
import mobi.ixtevan.serial.SerializableFileStore;

/**
 * Per-class preferences, and a store of Serializable objects (the session, cached answers) kept
 * one file per key in a folder named after the device id that scopes them.
 */
public class SessionManager {
    private static Context context;
    private static SessionManager instance;
    private final SerializableFileStore files = SerializableFileStore.create();

    /**
     * Safe to call more than once; the application context is kept.
     */
    public static void init(Context ctx) {
        // Keeping the application context stops the static field from holding on to the caller,
        // such as an activity; ctx itself is kept only when it has no application context.
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static SharedPreferences getPreferences(Class<?> cls) {
        return context.getSharedPreferences(cls.getName(), Context.MODE_PRIVATE);
    }

    public static SharedPreferences forClass(Class<?> cls) {
        return getPreferences(cls);
    }

    public static SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    static Context getContext() {
        return context;
    }

    private File folder(Object deviceId) {
        File dir = new File(new File(context.getFilesDir(), "session_store"), String.valueOf(deviceId));
        dir.mkdirs();
        return dir;
    }

    /**
     * Hex-encodes the key's UTF-8 bytes, so any key, even one containing '/', becomes one plain
     * file name; for example, "ab" gives "6162". Past 200 hex digits, which means keys over 100
     * bytes, the name becomes the key's hash in hex, then '_', then its character count, so a
     * 150-character key ends in "_150".
     */
    private File file(String key, Object deviceId) {
        StringBuilder name = new StringBuilder();
        for (byte b : key.getBytes(java.nio.charset.Charset.forName("UTF-8"))) {
            name.append(String.format("%02x", b));
        }
        if (name.length() > 200) {
            name.setLength(0);
            name.append(Integer.toHexString(key.hashCode())).append('_').append(key.length());
        }
        return new File(folder(deviceId), name.toString());
    }

    /**
     * The object stored under key for that device id, or null.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(String key, Object deviceId) {
        File f = file(key, deviceId);
        // A missing file gives null without reading anything. Because of the unchecked cast, a
        // wrong T fails at the caller's assignment, not here.
        return f.exists() ? (T) files.readSerializable(f) : null;
    }

    public String getString(String key, String deviceId) {
        Object value = get(key, deviceId);
        return value == null ? null : value.toString();
    }

    public boolean put(String key, Serializable value) {
        // Returns whatever writeSerializable reports; the key is filed under the device id of the
        // moment.
        return files.writeSerializable(file(key, DeviceIdProvider.getDeviceId()), value);
    }

    public void putObject(String key, Serializable value) {
        put(key, value);
    }

    public void putString(String key, String value) {
        put(key, value);
    }

    public void clear() {
        // Only the current device's folder is emptied. listFiles gives null if the folder cannot
        // be listed, and failed deletes are ignored.
        File[] all = folder(DeviceIdProvider.getDeviceId()).listFiles();
        if (all != null) {
            for (File f : all) {
                f.delete();
            }
        }
    }

    /**
     * Forgets the server sessions and user id that SessionStore keeps per host.
     */
    public void clearSession() {
        // Clears only that preferences file; the per-key object files are left in place. commit
        // writes synchronously.
        getPreferences(SessionStore.class).edit().clear().commit();
    }

    /**
     * The signed-in state itself lives in the app's Session; nothing more is kept here.
     */
    public void onLoggedIn() {
    }
}
