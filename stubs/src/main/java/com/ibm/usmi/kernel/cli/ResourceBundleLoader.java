// Stand-in for the Director host's CLI message loader (com.ibm.usmi.kernel.cli.ResourceBundleLoader):
// a java.util.ResourceBundle for the command's locale, texts with {0}, {1}... arguments put in by MessageFormat.
package com.ibm.usmi.kernel.cli;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class ResourceBundleLoader {

    private final ResourceBundle bundle;
    private final Locale locale;

    ResourceBundleLoader(ResourceBundle bundle, Locale locale) {
        this.bundle = bundle;
        this.locale = locale;
    }

    /** The text for key as written; for a key the bundle lacks, "@key@". */
    public String getTString(String key) {
        try {
            return bundle.getString(key);
        } catch (MissingResourceException e) {
            return "@" + key + "@";
        }
    }

    /** The text for key with args put in for {0}, {1}... (MessageFormat: an apostrophe is written ''). */
    public String getTString(String key, String[] args) {
        String text = getTString(key);
        if (args == null) {
            return text;
        }
        try {
            return new MessageFormat(text, locale).format(args);
        } catch (IllegalArgumentException e) {
            return text; // not a MessageFormat pattern
        }
    }

    /** The locale the command asked for. */
    public Locale getLocale() {
        return locale;
    }

    /** False when the locale asked for is not a well-formed ISO language[_country] locale. */
    public boolean isLocaleValid() {
        String language = locale.getLanguage();
        String country = locale.getCountry();
        return Arrays.asList(Locale.getISOLanguages()).contains(language)
                && (country.isEmpty() || Arrays.asList(Locale.getISOCountries()).contains(country));
    }
}
