/*
 * Applies an app-chosen language, stored under the "foolang" default preference, to the
 * application's resources and to the JVM default locale. attach reads the supported languages,
 * parallel RTL flags and the "fall" and "fl" languages. It must run before onCreate, which stores
 * the application and applies the language. setLanguage persists a new choice and reapplies it,
 * and onConfigurationChanged reapplies the chosen locale to each new system configuration.
 * wrapContext lets callers build contexts that carry that configuration.
 */
package mobi.ixtevan.framework.feature.locale;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import java.util.Locale;

import mobi.ixtevan.framework.ActivityCallbackList;
import mobi.ixtevan.framework.ApplicationCallbacks;
import mobi.ixtevan.framework.Module;
import mobi.ixtevan.framework.Registrar;

public class LocaleFeature implements ApplicationCallbacks, Module
{

    private Application application;
    private String[] supportedLanguages;
    private boolean rtlEnabled;
    private boolean[] rtlFlags;
    private Configuration localeConfiguration;
    public Locale locale;
    /**
     * Set only on releases before JELLY_BEAN_MR1, where the base context's resources are updated
     * in place.
     */
    public Context localizedContext;
    private String fallbackLanguage;
    private String defaultLanguage;

    @Override
    public void registerActivityCallbacks(ActivityCallbackList list, Activity activity, Bundle bundle)
    {
        list.addCallback(new LocaleChangeListener(this));
    }

    @Override
    public void onCreate(Application application)
    {
        this.application = application;
        applyLanguage();
    }

    @Override
    public void attach(Bundle arguments, Application application, Registrar registrar)
    {
        // supportedLanguages must not be null, because isSupportedLanguage iterates over it.
        supportedLanguages = arguments.getStringArray("lng");
        rtlFlags = arguments.getBooleanArray("rtl");
        fallbackLanguage = arguments.containsKey("fall") ? arguments.getString("fall") : null;
        defaultLanguage = arguments.containsKey("fl") ? arguments.getString("fl") : null;

        if (rtlFlags == null)
            rtlEnabled = false;

        registrar.addApplicationCallbacks(this);
    }

    public void setLanguage(String lang)
    {
        // commit writes synchronously, so applyLanguage reads the new value. Listeners on the
        // default preferences, such as LocaleChangeListener between pause and stop, are notified
        // of the key.
        PreferenceManager.getDefaultSharedPreferences(application).edit().putString("foolang", lang).commit();
        applyLanguage();
    }

    public boolean isRtl()
    {
        return rtlFlags != null && rtlEnabled;
    }

    public String getLanguage()
    {
        return locale == null ? null : locale.getLanguage();
    }

    public String getDefaultLanguage()
    {
        return defaultLanguage;
    }

    public boolean isLanguageChanged(String lastLanguage)
    {
        return locale != null && (lastLanguage == null || !locale.getLanguage().equals(lastLanguage));
    }

    @Override
    public void onConfigurationChanged(Application application, Configuration config)
    {
        // Puts the chosen locale on top of the new system configuration so a system change does
        // not replace it; nothing happens while no language is applied.
        if (locale != null)
            applyConfiguration(config);
    }

    @Override
    public void onLowMemory(Application application)
    {

    }

    @Override
    public void onTrimMemory(Application application, int level)
    {

    }

    private void applyLanguage()
    {
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(application);
        Configuration config = application.getBaseContext().getResources().getConfiguration();
        // The stored choice wins, then the "fl" language. If neither exists and the system
        // language is unsupported, the "fall" language is used. An unsupported result leaves
        // locale unchanged. For example, with lng ["en","de"], nothing stored, no "fl" and system
        // "fr", lang becomes the "fall" value.
        String lang = shared.getString("foolang", getDefaultLanguage());
        if (lang == null && !isSupportedLanguage(config.locale.getLanguage()))
            lang = fallbackLanguage;


        if (lang != null && isSupportedLanguage(lang))
        {
            locale = new Locale(lang);
            applyConfiguration(config);
        }

        if (rtlFlags != null)
        {
            // rtlFlags is indexed in parallel with supportedLanguages, so it must not be longer.
            // Matching here is case-sensitive, and a null lang matches nothing, leaving rtlEnabled
            // as it was. For example, lng ["en","ar"] with rtl [false,true] and lang "ar" sets
            // rtlEnabled to true.
            for (int i = 0; i < rtlFlags.length; i++)
            {
                if (supportedLanguages[i].equals(lang))
                {
                    rtlEnabled = rtlFlags[i];
                    break;
                }

            }
        }
    }

    private void applyConfiguration(Configuration config)
    {
        // Works on a copy, so the passed configuration is not modified.
        localeConfiguration = new Configuration(config);
        updateLocale(localeConfiguration, locale);
        updateResources(localeConfiguration);
    }

    private static void updateLocale(Configuration configuration, Locale locale)
    {
        configuration.locale = locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            configuration.setLocale(locale);

        // Also changes the JVM-wide default locale, which affects locale-sensitive formatting
        // across the process.
        Locale.setDefault(locale);
    }

    @SuppressWarnings("deprecation")
    private void updateResources(Configuration configuration)
    {
        // From JELLY_BEAN_MR1 on, resources are not updated here; the stored configuration reaches
        // them only through wrapContext.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            Resources resources = application.getBaseContext().getResources();
            resources.updateConfiguration(configuration, application.getBaseContext().getResources().getDisplayMetrics());
            localizedContext = application.getBaseContext();
        }
    }

    public Context wrapContext(Context context)
    {
        // localeConfiguration is null until a supported language has been applied; until then the
        // context keeps the system language.
        return localeConfiguration == null ? context : context.createConfigurationContext(localeConfiguration);
    }

    private boolean isSupportedLanguage(String language)
    {
        boolean supported = false;
        for (String s : supportedLanguages)
        {
            if (s.equalsIgnoreCase(language))
            {
                supported = true;
                break;
            }

        }
        return supported;
    }

}
