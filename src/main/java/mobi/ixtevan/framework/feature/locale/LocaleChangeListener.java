/*
 * Restarts an activity when the app language it was shown in has changed. onActivityCreated
 * records the language applied at creation. On pause, the activity restarts at once if
 * LocaleFeature's language differs. Otherwise the listener watches the default preferences until
 * stop, when it records the current value and stops watching. A write to the "foolang" key within
 * that window also restarts the activity.
 */
package mobi.ixtevan.framework.feature.locale;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import mobi.ixtevan.framework.ActivityCallbacks;

class LocaleChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener, ActivityCallbacks
{

    private LocaleFeature feature;
    private Activity activity;
    private String lastLanguage;

    public LocaleChangeListener(LocaleFeature feature)
    {
        this.feature = feature;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle)
    {
        this.activity = activity;
        lastLanguage = feature.getLanguage();
    }

    @Override
    public void onActivityStarted(Activity activity)
    {

    }

    @Override
    public void onActivityResumed(Activity activity)
    {

    }

    @Override
    public void onActivityPaused(Activity activity)
    {
        // For example, if the activity was created under "en" and setLanguage("fr") was then
        // applied, isLanguageChanged("en") is true, so the next pause restarts it.
        if (feature.isLanguageChanged(lastLanguage))
        {
            restartActivity();
        }
        else
        {
            PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).registerOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public void onActivityStopped(Activity activity)
    {
        // Records the stored preference, or the language applied now, for the next pause to
        // compare against.
        lastLanguage = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getString("foolang", feature.getLanguage());
        PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onActivityDestroyed(Activity activity)
    {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
    {

    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
    {
        if ("foolang".equals(key))
            restartActivity();
    }

    /**
     * Relaunches with the same intent after finishing, so the new instance is created under the
     * current locale; activity is set only in onActivityCreated.
     */
    private void restartActivity()
    {
        Intent intent = activity.getIntent();
        activity.finish();
        activity.startActivity(intent);
    }
}
