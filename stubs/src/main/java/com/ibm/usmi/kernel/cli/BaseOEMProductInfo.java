// Stand-in for the Director host's product branding (com.ibm.usmi.kernel.cli.BaseOEMProductInfo).
package com.ibm.usmi.kernel.cli;

import java.util.Locale;
import java.util.ResourceBundle;

public class BaseOEMProductInfo {

    private BaseOEMProductInfo() {
    }

    /** The product's full name in the locale, from CLICommon's key oem.product.name.full. */
    public static String getFullProductName(Locale locale) {
        return ResourceBundle.getBundle("com.ibm.usmi.kernel.cli.nls.CLICommon",
                locale == null ? Locale.getDefault() : locale, BaseOEMProductInfo.class.getClassLoader())
                .getString("oem.product.name.full");
    }
}
