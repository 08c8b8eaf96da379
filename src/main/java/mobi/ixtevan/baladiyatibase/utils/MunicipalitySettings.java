/*
 * Extends the locale feature to also hold a municipality id. createArgs builds the Bundle that
 * attach reads, taking the default municipality from it. setMunicipality writes the id to a field
 * and to default shared preferences. getSavedMunicipality prefers the stored preference and falls
 * back to the field.
 */
package mobi.ixtevan.baladiyatibase.utils;

import android.app.Application;
import android.os.Bundle;
import android.preference.PreferenceManager;

import mobi.ixtevan.framework.Registrar;
import mobi.ixtevan.framework.feature.locale.LocaleFeature;

/**
 * The app's language module, which also keeps the chosen municipality under "foomunicipality".
 */
public class MunicipalitySettings extends LocaleFeature {

    private Application application;
    /**
     * The default from the arguments, updated by setMunicipality. Used as the fallback when no
     * preference is stored.
     */
    private String municipality;

    /**
     * languages and rtl are parallel; defaultLanguage is used until the user picks one, and
     * fallbackLanguage when no default is given and the system language is not offered.
     */
    public static Bundle createArgs(String[] languages, boolean[] rtl, String defaultLanguage, String fallbackLanguage,
                                    String municipality) {
        Bundle args = new Bundle();
        args.putStringArray("lng", languages);
        args.putBooleanArray("rtl", rtl);
        args.putString("fl", defaultLanguage);
        args.putString("fall", fallbackLanguage);
        args.putString("municipality", municipality);
        return args;
    }

    @Override
    public void attach(Bundle arguments, Application application, Registrar registrar) {
        super.attach(arguments, application, registrar);
        this.application = application;
        // null when the arguments have no "municipality" key.
        this.municipality = arguments.getString("municipality");
    }

    /**
     * A change after the first choice makes open screens reload.
     */
    public void setMunicipality(boolean firstTime, String id) {
        municipality = id;
        // A static flag on ActivityLanguageReloader, shared by every screen. setMunicipality(true,
        // "5") clears it to false, and a later setMunicipality(false, "7") sets it to true.
        ActivityLanguageReloader.municipalityChanged = !firstTime;
        // commit writes synchronously and blocks the calling thread until the value is saved, so a
        // read right after sees it.
        PreferenceManager.getDefaultSharedPreferences(application).edit().putString("foomunicipality", id).commit();
    }

    /**
     * The saved municipality.
     */
    String getSavedMunicipality() {
        // Returns the stored preference. When none was ever stored, it returns the field, which is
        // the argument default or the last id set.
        return PreferenceManager.getDefaultSharedPreferences(application).getString("foomunicipality", municipality);
    }
}
