/*
 * Writes debug, error and info messages to the Android log under ModularApplication.logTag, and
 * does nothing while ModularApplication.debugEnabled is false.
 */
package mobi.ixtevan.logging;

import android.util.Log;

import mobi.ixtevan.framework.ModularApplication;

/**
 *
 * A Logger class that delegates to the Android internally Log class
 * if debugging is enabled.
 *
 */
public class Logger {

    public static void debug(String message) {
        if (ModularApplication.debugEnabled) {
            Log.d(ModularApplication.logTag, message);
        }
    }

    public static void error(String message) {
        if (ModularApplication.debugEnabled) {
            Log.e(ModularApplication.logTag, message);
        }
    }

    public static void info(String message) {
        if (ModularApplication.debugEnabled) {
            Log.i(ModularApplication.logTag, message);
        }
    }

    public static void infoValue(Object value) {
        // String.valueOf turns null into the text "null" instead of failing.
        info(String.valueOf(value));
    }

    public static void logThrowable(Throwable t) {
        if (ModularApplication.debugEnabled) {
            // Logged at info level with the throwable's message and its stack trace.
            Log.i(ModularApplication.logTag, t.getMessage(), t);
        }
    }

}
