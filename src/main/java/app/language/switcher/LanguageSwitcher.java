/*
 * Sets a text view to the current app language's name written in that same language, with the
 * first letter upper-cased by that language's rules, e.g. "français" becomes "Français".
 */
package app.language.switcher;

import android.widget.TextView;

import java.util.Locale;

import mobi.ixtevan.baladiyatibase.utils.LanguageHelper;

/**
 * Shows the app's current language in a language switch: the switch text gets the language's own
 * name, e.g. "English", "العربية" or "Français".
 */
public class LanguageSwitcher {

    public static void bind(TextView switchText) {
        Locale locale = new Locale(LanguageHelper.getLanguage());
        String name = locale.getDisplayLanguage(locale);
        switchText.setText(name.substring(0, 1).toUpperCase(locale) + name.substring(1));
    }
}
