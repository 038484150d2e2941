// Stand-in for the Director host's shared message bundles (com.tivoli.twg.libs.MultiLocaleBundle): one object per
// bundle name, answering for any locale.
package com.tivoli.twg.libs;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class MultiLocaleBundle {

    private static final Map<String, MultiLocaleBundle> SHARED = new HashMap<String, MultiLocaleBundle>();

    private final String baseName;

    private MultiLocaleBundle(String baseName) {
        this.baseName = baseName;
    }

    public static synchronized MultiLocaleBundle getSharedBundle(String baseName) {
        MultiLocaleBundle bundle = SHARED.get(baseName);
        if (bundle == null) {
            bundle = new MultiLocaleBundle(baseName);
            SHARED.put(baseName, bundle);
        }
        return bundle;
    }

    /** The text for key in the locale; the key itself when there is none. */
    public String getString(Locale locale, String key) {
        try {
            return ResourceBundle.getBundle(baseName, locale == null ? Locale.getDefault() : locale,
                    MultiLocaleBundle.class.getClassLoader()).getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }
}
