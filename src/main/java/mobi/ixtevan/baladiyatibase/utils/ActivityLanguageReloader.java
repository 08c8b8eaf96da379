/*
 * Restarts a host activity when the app language changes, or when the municipality preference
 * changes while the static flag is set. On creation it records the language and municipality from
 * MunicipalitySettings. On pause it restarts at once if the language differs from the recorded
 * one; otherwise it starts listening to the default shared preferences. On stop it re-reads the
 * "foolang" preference into the recorded language and stops listening. A restart finishes the
 * activity and relaunches it with its own intent.
 */
package mobi.ixtevan.baladiyatibase.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import mobi.ixtevan.framework.ActivityCallbacks;

class ActivityLanguageReloader implements SharedPreferences.OnSharedPreferenceChangeListener, ActivityCallbacks {

	/** the activity of which we want language to update when the language change while it's already started */
	private Activity hostActivity;
	private String currentLanguage;

	/**
	 * Shared by every instance; while false, a "foomunicipality" change is ignored and causes no
	 * restart.
	 */
	public static boolean municipalityChanged = false;
	private String savedMunicipality;
	private MunicipalitySettings settings;

	public ActivityLanguageReloader(MunicipalitySettings settings) {
		this.settings = settings;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		this.hostActivity = activity;

		currentLanguage = settings.getLanguage();
		savedMunicipality = settings.getSavedMunicipality();
	}

	@Override
	public void onActivityStarted(Activity activity) {

	}

	@Override
	public void onActivityResumed(Activity activity) {

	}

	@Override
	public void onActivityPaused(Activity activity) {
		// Restarts when the stored language no longer matches the one recorded at creation or at
		// the last stop; otherwise listens for preference changes from here on.
		if (settings.isLanguageChanged(currentLanguage)) {
			restartActivity();
		} else {
			PreferenceManager.getDefaultSharedPreferences(activity)
				.registerOnSharedPreferenceChangeListener(this);
		}
	}

	@Override
	public void onActivityStopped(Activity activity) {
		//updating language in case it changed while the activity was paused
		currentLanguage = PreferenceManager.getDefaultSharedPreferences(activity).
			getString("foolang", settings.getDefaultLanguage());
		PreferenceManager.getDefaultSharedPreferences(activity)
				.unregisterOnSharedPreferenceChangeListener(ActivityLanguageReloader.this);

	}

	@Override
	public void onActivityDestroyed(Activity activity) {

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (key.equals("foolang")){
			restartActivity();
		} else if (key.equals("foomunicipality")) {
			if (municipalityChanged) {
				restartActivity();
			}
		}
	}

	/**
	 * Reuses the activity's own intent, so its extras carry over into the new instance.
	 */
	private void restartActivity() {
		Intent intent = hostActivity.getIntent();
		hostActivity.finish();
		hostActivity.startActivity(intent);
	}
}
