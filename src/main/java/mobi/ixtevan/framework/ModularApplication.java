/*
 * Base Application that connects the module framework to the process lifecycle. onCreate runs a
 * fixed sequence: it sets the log tag, starts SessionManager, creates the dispatcher, lets the
 * subclass fill a ModuleRegistry, creates and attaches the modules, applies pending migrations and
 * finally calls initialize. Because of this order, modules and migrations are ready before
 * subclass code runs. The memory and configuration callbacks are final and always forward to the
 * dispatcher.
 */
package mobi.ixtevan.framework;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.res.Configuration;
import android.os.Bundle;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import mobi.ixtevan.session.SessionManager;
import mobi.ixtevan.config.AssetConfigLoader;
import mobi.ixtevan.http.json.SafeJsonObject;

/**
 * 
 * Modular base class for all {@link Application} instances.
 *
 */
public abstract class ModularApplication extends Application {

    /**
     * Both fields are read by Logger. The flag turns all of its output on, and the tag, set from
     * the application label in onCreate, is used for every log line.
     */
    public static boolean debugEnabled = false;
    public static String logTag = null;

    /**
     * The internal callback dispatcher.
     */
    private CallbackDispatcher manager;

    @Override
    public final void onCreate() {
        super.onCreate();

        logTag = getString(getApplicationInfo().labelRes);
        SessionManager.init(this);

        manager = CallbackDispatcher.createInstance(this);
        ModuleRegistry registry = new ModuleRegistry();
        registerModules(registry);
        manager.initModules(this, registry);
        runMigrations();

        this.initialize();
    }

    /**
     * The asset migrations.json has version numbers as string keys, and the last applied version
     * is kept in preferences, starting at 1. The loop applies consecutive versions from the stored
     * one, each copying host settings from url_from to url_to. For example, stored version 1 with
     * keys "1" and "2" runs both and leaves 3 stored. The loop stops at the first missing key.
     */
    public void runMigrations() {
        SafeJsonObject migrations = AssetConfigLoader.loadConfig(this, "migrations.json");

        if (migrations != null) {
            int migrationVersion = SessionManager.getPreferences(ModularApplication.class).getInt("mobi.ixtevan.migrationversion", 1);

            String migrationVersionString = String.valueOf(migrationVersion);
            while (migrations.has(migrationVersionString)) {

                SafeJsonObject migration = migrations.optSafeObject(migrationVersionString);

                if (migration != null) {
                    String urlFrom = migration.optString("url_from");
                    String urlTo = migration.optString("url_to");

                    try {
                        AssetConfigLoader.copyHostSettings(new URL(urlFrom), new URL(urlTo));
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }

                }

                // The version advances even when the entry is not an object or its URLs fail to
                // parse, so such a step is not retried. commit writes each step before the next
                // one runs.
                SessionManager.getPreferences(ModularApplication.class).edit().putInt("mobi.ixtevan.migrationversion", ++migrationVersion).commit();
                migrationVersionString = String.valueOf(migrationVersion);
            }
        }
    }

    @Override
    public final void onLowMemory() {
        super.onLowMemory();
        manager.dispatchLowMemory(this);
    }

    @SuppressLint("NewApi")
    @Override
    public final void onTrimMemory(int level) {
        super.onTrimMemory(level);
        manager.dispatchTrimMemory(this, level);
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        manager.dispatchConfigurationChanged(this, newConfig);
    }

    public abstract void initialize();

    /**
     * Performs module registrations, the modules will receive callbacks in their registration order.
     * @param registry The ModuleRegistry that be used.
     */
    public abstract void registerModules(ModuleRegistry registry);

    /**
     * Entries keep the order of register calls, which is the order modules are created and later
     * receive callbacks.
     */
    public static final class ModuleRegistry {
        protected ArrayList<ModuleEntry> entries;
        protected HashMap<ModuleEntry, Integer> entryIds;

        protected ModuleRegistry() {
            this.entries = new ArrayList<ModuleEntry>();
            this.entryIds = new HashMap<ModuleEntry, Integer>();
        }

        public void register(int id, Class<? extends Module> moduleClass, Bundle arguments) {

            ModuleEntry entry = new ModuleEntry(moduleClass, arguments);
            entries.add(entry);
            entryIds.put(entry, id);

        }
    }

    static final class ModuleEntry {
        public Class<? extends Module> moduleClass;
        public Bundle arguments;

        public ModuleEntry(Class<? extends Module> moduleClass, Bundle arguments) {
            this.moduleClass = moduleClass;
            this.arguments = arguments;
        }
    }
}
