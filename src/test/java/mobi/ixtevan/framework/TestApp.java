/*
 * Sets up the application that every framework test runs under. The constructor clears the static
 * event log and uses reflection to null CallbackDispatcher's static instance, so each test's new
 * application starts with no records and no dispatcher left from an earlier test. registerModules
 * registers four modules with their argument bundles, and this registration order is the order in
 * which the two recording modules log attach and lifecycle events. getAssets can be pointed at a
 * replacement AssetManager for the migration test, and a subclass removes the default language.
 */
package mobi.ixtevan.framework;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import mobi.ixtevan.framework.feature.loadingoverlay.LoadingOverlayFeature;
import mobi.ixtevan.framework.feature.locale.LocaleFeature;

/**
 * Test application: the framework modules the framework layer looks up (language, loading overlay)
 * plus two recording modules. Each test gets a fresh dispatcher.
 */
public class TestApp extends ModularApplication {
    /**
     * Static so tests can read it without the application object; each new TestApp clears it.
     */
    public static final List<String> events = new ArrayList<>();
    /** When set, getAssets() answers with it (runMigrations reads migrations.json from it). */
    public AssetManager assets;
    /** The language module's "fl"; null registers none. */
    protected String defaultLanguage = "en";

    public TestApp() {
        events.clear();
        try {
            // Reaches the private static field "instance"; if it cannot be found or set, creating
            // the application fails with IllegalStateException.
            Field instance = CallbackDispatcher.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public AssetManager getAssets() {
        return assets != null ? assets : super.getAssets();
    }

    @Override
    public void registerModules(ModuleRegistry registry) {
        Bundle locale = new Bundle();
        // "lng" and "rtl" are parallel arrays: index 0 pairs "ar" with true, so Arabic is the only
        // right-to-left language here.
        locale.putStringArray("lng", new String[]{"ar", "en", "fr"});
        locale.putBooleanArray("rtl", new boolean[]{true, false, false});
        // "fall" names the language used when the system language is not in "lng".
        locale.putString("fall", "ar");
        if (defaultLanguage != null) {
            locale.putString("fl", defaultLanguage);
        }
        registry.register(ResourceIds.ViewIds.feature_multilanguage, LocaleFeature.class, locale);

        Bundle overlay = new Bundle();
        overlay.putInt("lyt", android.R.layout.simple_list_item_1);
        overlay.putBoolean("intercept_touch", true);
        registry.register(ResourceIds.ViewIds.feature_overlay_loader, LoadingOverlayFeature.class, overlay);

        // Registered after the framework modules and in this order, so FirstModule attaches and
        // receives callbacks before SecondModule.
        registry.register(ResourceIds.ViewIds.feature_errorreporting, FirstModule.class, null);
        registry.register(ResourceIds.ViewIds.feature_googleanalytics, SecondModule.class, null);
    }

    @Override
    public void initialize() {
        events.add("initialize");
    }

    public static class FirstModule implements Module {
        @Override
        public void attach(Bundle arguments, android.app.Application application, Registrar registrar) {
            // getClass gives the runtime class, so the inherited method logs "attach SecondModule"
            // for the subclass.
            events.add("attach " + getClass().getSimpleName());
        }

        @Override
        public void registerActivityCallbacks(ActivityCallbackList callbacks, Activity activity, Bundle savedInstanceState) {
            // Each activity gets a new callback, and each callback captures the class name for its
            // log lines.
            final String name = getClass().getSimpleName();
            callbacks.addCallback(new ActivityCallbacks() {
                public void onActivityCreated(Activity a, Bundle b) { events.add(name + " created"); }
                public void onActivityStarted(Activity a) { events.add(name + " started"); }
                public void onActivityResumed(Activity a) { events.add(name + " resumed"); }
                public void onActivityPaused(Activity a) { events.add(name + " paused"); }
                public void onActivityStopped(Activity a) { events.add(name + " stopped"); }
                public void onActivityDestroyed(Activity a) { events.add(name + " destroyed"); }
                public void onActivityResult(Activity a, int req, int res, Intent data) { events.add(name + " result " + req); }
                public void onRequestPermissionsResult(int req, String[] p, int[] g) { }
            });
        }
    }

    /**
     * Inherits all behaviour; only the class name in the log differs.
     */
    public static class SecondModule extends FirstModule {
    }

    /** No "fl": the system language decides, or "fall" when it is not offered. */
    public static class WithoutDefaultLanguage extends TestApp {
        public WithoutDefaultLanguage() {
            // The field initializer already set "en" in the TestApp constructor, which runs first;
            // this overwrites it with null.
            defaultLanguage = null;
        }
    }
}
