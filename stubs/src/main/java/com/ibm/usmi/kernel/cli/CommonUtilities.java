// Stand-in for the Director host's CLI helpers (com.ibm.usmi.kernel.cli.CommonUtilities): message loaders, the
// host services the commands use, list parsing, option checks, and printing an error package.
package com.ibm.usmi.kernel.cli;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.usmi.kernel.manageableelement.USMSManageableElementService;
import com.ibm.usmi.kernel.security.USMSAuthorizationService;
import com.ibm.usmi.services.group.GroupService;
import com.ibm.usmi.services.group.IGroup;
import com.ibm.usmi.services.group.IGroupService;
import com.ibm.usmi.services.manageableelement.IManageableElement;
import com.ibm.usmi.services.manageableelement.IManageableElementService;
import com.ibm.usmi.services.security.IAuthorizationService;
import com.ibm.usmi.services.security.IUser;

public class CommonUtilities {

    /** Longest name a managed element may have. */
    static final int MAX_ME_NAME_LENGTH = 255;

    private CommonUtilities() {
    }

    /** The bundle through the CLI framework's own class loader; null (after a message on err) if it is missing. */
    public static ResourceBundleLoader getResourceBundleLoader(Locale locale, String bundleName, PrintWriter err) {
        return getResourceBundleLoader(locale, bundleName, CommonUtilities.class.getClassLoader(), err);
    }

    /** The bundle through the given class loader; null (after a message on err) if it is missing. */
    public static ResourceBundleLoader getResourceBundleLoader(Locale locale, String bundleName, ClassLoader loader,
            PrintWriter err) {
        if (locale == null) {
            locale = Locale.getDefault();
        }
        try {
            return new ResourceBundleLoader(ResourceBundle.getBundle(bundleName, locale, loader), locale);
        } catch (MissingResourceException e) {
            if (err != null) {
                err.println("The messages " + bundleName + " are not available for the locale " + locale + ".");
                err.flush();
            }
            return null;
        }
    }

    public static IAuthorizationService getAuthService() {
        return USMSAuthorizationService.getInstance();
    }

    public static IManageableElementService getManageableElementService() {
        return USMSManageableElementService.getInstance();
    }

    public static IGroupService getGroupService() {
        return GroupService.getInstance();
    }

    /** The resource group of that name, or null. */
    public static IGroup getGroupByName(String name, Locale locale) {
        List<IGroup> groups = getGroupService().getAll();
        if (groups != null) {
            for (IGroup group : groups) {
                if (group.getName().equals(name)) {
                    return group;
                }
            }
        }
        return null;
    }

    /**
     * The elements of a resource type ("User", "UserGroup", "InstanceAccessRole") that satisfy a where
     * expression "Attribute=value", "Attribute==value" or "Attribute!=value" (values compared without regard
     * to case, with the property's value or display value; the attribute Name also matches the element's name).
     * Null when the expression has no operator.
     */
    public static List<IManageableElement> getMEByAttribute(String resourceType, String where) {
        int ne = where.indexOf("!=");
        int eq = where.indexOf('=');
        if (eq < 0) {
            return null;
        }
        boolean negate = ne >= 0 && ne < eq;
        String attr = where.substring(0, negate ? ne : eq).trim();
        String value = where.substring(eq + 1);
        if (!negate && value.startsWith("=")) {
            value = value.substring(1);
        }
        value = trim(value.trim(), "\"'");

        List<IManageableElement> candidates = new ArrayList<IManageableElement>();
        if ("InstanceAccessRole".equals(resourceType)) {
            for (IManageableElement role : getAuthService().getAllRoles()) {
                candidates.add(role);
            }
        } else {
            for (IUser user : getAuthService().getAllUsersAndGroups(true)) {
                if (resourceType.equals(user.getResourceType())) {
                    candidates.add(user);
                }
            }
        }
        List<IManageableElement> result = new ArrayList<IManageableElement>();
        for (IManageableElement me : candidates) {
            if (matches(me, attr, value) != negate) {
                result.add(me);
            }
        }
        return result;
    }

    private static boolean matches(IManageableElement me, String attr, String value) {
        Property property = me.getProperty(attr, Locale.getDefault());
        if (property != null) {
            return value.equalsIgnoreCase(property.getValue()) || value.equalsIgnoreCase(property.getDisplayValue());
        }
        return attr.equalsIgnoreCase("Name") && value.equalsIgnoreCase(me.getName());
    }

    /** 1, after a CLICommon message naming optionNames, when more than one of the options was given; else 0. */
    public static int checkIfExclusive(boolean[] given, String optionNames, ResourceBundleLoader common,
            PrintWriter err) {
        int count = 0;
        for (boolean g : given) {
            if (g) {
                count++;
            }
        }
        if (count > 1) {
            err.write(common.getTString("usage.err.OnlyOneFlag", new String[] { optionNames }));
            err.flush();
            return 1;
        }
        return 0;
    }

    /** For -h/-?: 1, after a CLICommon message, when other options were given with it; else 0. */
    public static int getWrongOptionsError(CLIGetOpts options, ResourceBundleLoader common, PrintWriter err)
            throws CLIOptionNotInUsageException {
        if (options.getNumOptionsGiven() > 1) {
            err.write(common.getTString("usage.err.OnlyThisFlag", new String[] { "-h" }));
            err.flush();
            return 1;
        }
        return 0;
    }

    /**
     * Prints the CLICommon messages for the generic codes in the package (resource group not found, ID format,
     * attribute not valid or not supported, file errors) on err and returns the highest of their return codes,
     * 0 if there are none. The other codes are left to the command.
     */
    public static int processPkgOutputCodes(CLIUtilitiesPkg pkg, PrintWriter out, PrintWriter err,
            boolean verbose, ResourceBundleLoader common, Locale locale) {
        int rc = 0;
        for (Object[] error : pkg.getErrorList()) {
            int code = ((Integer) error[0]).intValue();
            String[] target = { error[1] == null ? "" : error[1].toString() };
            String key;
            int codeRc;
            switch (code) {
            case CLIUtilitiesPkg.ERR_GRP_NOT_FOUND:
                key = "exec.err.GroupNotFound";
                codeRc = 21;
                break;
            case CLIUtilitiesPkg.ERR_ID_FORMAT:
                key = "exec.err.IDFormat";
                codeRc = 1;
                break;
            case CLIUtilitiesPkg.ERR_ATTRIB_NOTVALID:
                key = "exec.err.AttribNotValid";
                codeRc = 27;
                break;
            case CLIUtilitiesPkg.ERR_ATTRIB_UNSUPPORTED:
                key = "exec.err.AttribUnsupported";
                codeRc = 27;
                break;
            case CLIUtilitiesPkg.FAL_MULT_FILES:
                key = "usage.err.MultiFilesSpecified";
                codeRc = 1;
                break;
            case CLIUtilitiesPkg.FAL_FILE_NOT_FOUND:
                key = "exec.err.FileNotFound";
                codeRc = 2;
                break;
            default:
                continue;
            }
            err.write(common.getTString(key, target));
            rc = Math.max(rc, codeRc);
        }
        err.flush();
        return rc;
    }

    /** Splits a list on commas and line breaks; items are trimmed, empty ones dropped. Null for null. */
    public static String[] parseDelimitedList(String list) {
        if (list == null) {
            return null;
        }
        List<String> items = new ArrayList<String>();
        for (String item : list.split("[,\\r\\n]")) {
            item = item.trim();
            if (item.length() > 0) {
                items.add(item);
            }
        }
        return items.toArray(new String[items.size()]);
    }

    /** All items of all the lists (each parsed as by parseDelimitedList). */
    public static String[] parseDelimitedLists(String[] lists) {
        List<String> items = new ArrayList<String>();
        if (lists != null) {
            for (String list : lists) {
                String[] parsed = parseDelimitedList(list);
                if (parsed != null) {
                    for (String item : parsed) {
                        items.add(item);
                    }
                }
            }
        }
        return items.toArray(new String[items.size()]);
    }

    /** The lines of a buffer, trimmed, blank ones dropped. */
    public static String[] parseEOL(String buffer) {
        List<String> lines = new ArrayList<String>();
        if (buffer != null) {
            for (String line : buffer.split("\\r?\\n|\\r")) {
                line = line.trim();
                if (line.length() > 0) {
                    lines.add(line);
                }
            }
        }
        return lines.toArray(new String[lines.size()]);
    }

    /** s without any of the characters in chars at its start and end. */
    public static String trim(String s, String chars) {
        if (s == null) {
            return null;
        }
        int start = 0;
        int end = s.length();
        while (start < end && chars.indexOf(s.charAt(start)) >= 0) {
            start++;
        }
        while (end > start && chars.indexOf(s.charAt(end - 1)) >= 0) {
            end--;
        }
        return s.substring(start, end);
    }

    /** True when the name is too long for a managed element. */
    public static boolean validateMaxSizeForMe(String name) {
        return name != null && name.length() > MAX_ME_NAME_LENGTH;
    }
}
