/*
 * Subclasses App so every Robolectric test gets the real application wired to a MunicipalityServer
 * on a free local port. The constructor, which runs before any lifecycle call, clears static
 * singletons and caches left by the previous test and replaces the server. initialize lets App set
 * up first, then points the request, push and weather URLs at that server. Static helpers open
 * activities, fetch raw server paths, sign the seeded account in and read started intents, waiting
 * through settle for background work.
 */
package mobi.ixtevan.baladiyetzoukmosbeh;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import mobi.ixtevan.baladiyatibase.Session;
import mobi.ixtevan.baladiyatibase.api.ApiRequests;
import mobi.ixtevan.baladiyetzoukmosbeh.activity.LoginActivity;
import mobi.ixtevan.framework.CallbackDispatcher;
import mobi.ixtevan.framework.feature.push.PushFeature;
import mobi.ixtevan.framework.feature.push.PushNotifier;
import mobi.ixtevan.http.ApiRequest;
import mobi.ixtevan.session.SessionManager;
import stubserver.MunicipalityServer;
import zh.wang.android.apis.yweathergetter4a.YahooWeather;

import static org.robolectric.Shadows.shadowOf;

/**
 * The real App, pointed at a fresh stand-in server once it has started. One JVM keeps static
 * state between tests, so the singletons are dropped before each start.
 */
public class StandInApp extends App {
    /**
     * Replaced by each new application instance; tests reach the current server through it.
     */
    public static MunicipalityServer server;

    public StandInApp() {
        clear(CallbackDispatcher.class, "instance");
        clear(Session.class, "instance");
        clear(PushNotifier.class, "instance");
        clear(mobi.ixtevan.baladiyatibase.AppPreferences.class, "instance");
        clear(mobi.ixtevan.baladiyatibase.utils.LanguageHelper.PreferenceStore.class, "cache");
        try {
            // FileProvider keeps a static cache of path settings per authority; clearing it keeps
            // one test's entries out of the next.
            Field paths = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
            paths.setAccessible(true);
            ((java.util.Map<?, ?>) paths.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // The previous server is stopped before a new one starts on port 0, which lets the system
        // choose a free port.
        if (server != null) {
            server.stop();
        }
        try {
            server = MunicipalityServer.start(0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void initialize() {
        // super runs first so the URLs set below replace whatever App configured.
        super.initialize();
        ApiRequest.setApiUrl(server.getApiUrl());
        ApiRequest.setDebugApiUrl(server.getApiUrl());
        ApiRequests.apiBaseUrl = server.getBaseUrl();
        ApiRequests.pushBaseUrl = server.getPushUrl();
        // commit writes synchronously, so the push URL is stored before any push request reads it.
        SessionManager.getPreferences(PushFeature.class).edit().putString("pushurl", server.getPushUrl()).commit();
        YahooWeather.setBaseUrl(server.getWeatherUrl());
    }

    /**
     * A missing field fails start-up instead of leaving old state behind.
     */
    private static void clear(Class<?> cls, String name) {
        try {
            Field field = cls.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until no request is in flight and nothing is queued (ten seconds at most). */
    public static void settle() {
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 10000;
        int quiet = 0;
        // Idleness is checked before the looper runs, then each pass sleeps 30 ms; five quiet
        // passes in a row, about 150 ms, are needed because a finished request can post work that
        // starts another. A busy pass resets the count; after ten seconds or an interrupt it
        // returns without failing.
        while (System.currentTimeMillis() < end && quiet < 5) {
            boolean idle = shadowOf(Looper.getMainLooper()).isIdle() && pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
            shadowOf(Looper.getMainLooper()).idle();
            quiet = idle ? quiet + 1 : 0;
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Starts the activity an intent names, as Android would, and lets it load. */
    public static <T extends Activity> T open(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(cls, intent).setup().get();
            settle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The body the stand-in answers for a path under its base, e.g. "dev/sessions". */
    public static String get(String path) throws java.io.IOException {
        // The \\A delimiter makes the whole body one token; an empty body gives an empty string.
        try (java.util.Scanner s = new java.util.Scanner(new java.net.URL(server.getBaseUrl() + path).openStream(), "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }

    /** Types the seeded account into a new login screen, signs in and lets the answer arrive. */
    public static LoginActivity signIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_activity_email_edt)).setText("test@example.com");
        ((EditText) login.findViewById(R.id.login_activity_pass_edt)).setText("secret123");
        login.findViewById(R.id.login_activity_signin_btn).performClick();
        settle();
        return login;
    }

    /** The next activity the app asked to start, or null. */
    public static Intent nextStarted() {
        // Each call removes from Robolectric's record the intent it returns.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
