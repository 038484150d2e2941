// Stand-in for the Director host's CLI sort helpers (com.ibm.usmi.kernel.cli.CLIComparators).
package com.ibm.usmi.kernel.cli;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

import com.ibm.usmi.services.manageableelement.IManageableElement;

public class CLIComparators {

    /** One output line (key) with its -A attribute values; sorts by the values in order, then by key. */
    public static class AttributeValueComparator implements Comparable<AttributeValueComparator> {
        private final String key;
        private final String[] values;

        public AttributeValueComparator(String key, String[] values) {
            this.key = key;
            this.values = values;
        }

        public String getKey() {
            return key;
        }

        public String[] getValues() {
            return values;
        }

        public int compareTo(AttributeValueComparator other) {
            int n = Math.min(values.length, other.values.length);
            for (int i = 0; i < n; i++) {
                String a = values[i] == null ? "" : values[i];
                String b = other.values[i] == null ? "" : other.values[i];
                int c = a.compareToIgnoreCase(b);
                if (c != 0) {
                    return c;
                }
            }
            if (values.length != other.values.length) {
                return values.length - other.values.length;
            }
            return key.compareTo(other.key);
        }
    }

    /** Orders manageable elements (users, groups, roles, permissions) by name, by the locale's collation. */
    public static class ManageableElementNameComparator implements Comparator<IManageableElement> {
        private final Collator collator;

        public ManageableElementNameComparator(Locale locale) {
            collator = Collator.getInstance(locale == null ? Locale.getDefault() : locale);
        }

        public int compare(IManageableElement a, IManageableElement b) {
            String na = a.getName() == null ? "" : a.getName();
            String nb = b.getName() == null ? "" : b.getName();
            return collator.compare(na, nb);
        }
    }
}
