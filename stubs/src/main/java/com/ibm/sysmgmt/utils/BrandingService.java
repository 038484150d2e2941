// Stand-in for the Director host's branding service (com.ibm.sysmgmt.utils.BrandingService): product texts by key,
// read from the Branding bundle next to this class.
package com.ibm.sysmgmt.utils;

import java.util.Locale;
import java.util.ResourceBundle;

public final class BrandingService {

    private static final BrandingService INSTANCE = new BrandingService();

    private BrandingService() {
    }

    public static BrandingService getInstance() {
        return INSTANCE;
    }

    public String getGlobalizedString(Locale locale, String key) {
        return ResourceBundle.getBundle("com.ibm.sysmgmt.utils.Branding", locale).getString(key);
    }
}
