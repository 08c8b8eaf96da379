/*
 * Supplies typefaces by app language and view tag. The font bundle maps language to tag to asset
 * path. attach loads each distinct asset once and flattens the map into keys of language plus tag.
 * The language is read from the "foolang" preference, defaulting to "en", on create, on
 * configuration change, on view click and on each getTypeface call. applyTypeface runs
 * TypefaceApplier over a view tree with this class as the resolver.
 */
package mobi.ixtevan.framework.feature.typeface;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import java.util.HashMap;

import mobi.ixtevan.framework.ActivityCallbackList;
import mobi.ixtevan.framework.ApplicationCallbacks;
import mobi.ixtevan.framework.Module;
import mobi.ixtevan.framework.Registrar;
import mobi.ixtevan.framework.ViewClickListener;

public class TypefaceFeature implements ApplicationCallbacks, Module, TypefaceResolver, ViewClickListener
{

    private String language;
    private HashMap<String, Typeface> typefaces;

    /**
     * Puts the fonts under the "default" language, which lookup falls back to for any language.
     */
    static public Bundle createDefaultFontBundle(HashMap<String, String> fonts) {
        HashMap<String, HashMap<String, String>> langfonts = new HashMap<>();
        langfonts.put("default", fonts);
        return createFontBundle(langfonts);
    }

    static public Bundle createFontBundle(HashMap<String, HashMap<String, String>> langfonts) {
        Bundle argument = new Bundle();
        argument.putSerializable("hashmap", langfonts);
        return argument;
    }

    @Override
    public void attach(Bundle args, Application application, Registrar registrar) {
        HashMap<String, Typeface> typefaceCache = new HashMap<>();
        // args must hold the map under "hashmap", as createFontBundle builds it.
        HashMap<String, HashMap<String, String>> data = (HashMap<String, HashMap<String, String>>) args.getSerializable("hashmap");
        typefaces = new HashMap<>();

        for (String lkey : data.keySet()) {
            HashMap<String, String> langtypeface = data.get(lkey);
            for (String tkey : langtypeface.keySet()) {
                String typefacename = langtypeface.get(tkey);
                if (!typefaceCache.containsKey(typefacename))
                    typefaceCache.put(typefacename, Typeface.createFromAsset(application.getAssets(), typefacename));
                // Keys are plain concatenation: language "ar" with tag "title" gives "artitle",
                // and "default" with "default" gives "defaultdefault". Entries naming the same
                // asset path share one Typeface.
                typefaces.put(lkey+tkey, typefaceCache.get(typefacename));
            }
        }


        registrar.addViewCallbacks(this);
        registrar.addApplicationCallbacks(this);
    }

    @Override
    public void registerActivityCallbacks(ActivityCallbackList list, Activity activity, Bundle bundle) {

    }

    @Override
    public void onClick(View view) {
        loadLanguage(view.getContext());
    }

    /**
     * Lookup tries language+tag, then language+"default", then "default"+tag, then
     * "defaultdefault", and returns null if none exists. The tag is concatenated as a string, so
     * an untagged view looks up language+"null".
     */
    @Override
    public Typeface getTypeface(View view) {
        loadLanguage(view.getContext());
        Typeface tf = typefaces.get(language + view.getTag());
        if (tf == null)
            tf = typefaces.get(language + "default");
        if (tf != null)
            return tf;
        tf = typefaces.get("default" + view.getTag());
        if (tf == null)
            tf = typefaces.get("defaultdefault");
        return tf;
    }

    /**
     * Same lookup order as getTypeface, but uses the language from the last load instead of
     * rereading the preference.
     */
    public Typeface findTypeface(String tag) {
        Typeface tf = typefaces.get(language + tag);
        if (tf == null)
            tf = typefaces.get(language + "default");
        if (tf != null)
            return tf;
        tf = typefaces.get("default" + tag);
        if (tf == null)
            tf = typefaces.get("defaultdefault");
        return tf;
    }

    @Override public void onCreate(Application application) { loadLanguage(application); }
    @Override public void onConfigurationChanged(Application application, Configuration config) { loadLanguage(application); }
    @Override public void onLowMemory(Application application) {}
    @Override public void onTrimMemory(Application application, int level) {}

    private void loadLanguage(Context context) {
        language = PreferenceManager.getDefaultSharedPreferences(context).getString("foolang", "en");
    }

    public View applyTypeface(View view) {
        TypefaceApplier.apply(view, this);
        return view;
    }

}
