/*
 * Implements the lsuser command, which lists users and, on request, their properties, roles,
 * groups, sessions and object ids. Callers run defaultPreProcess first, which only answers -h/-?
 * and --help. They then run defaultProcess, which parses the same option table again, rejects
 * conflicting options and gathers every resource of type "User" from the authorization service. It
 * narrows those to the targeted users and prints one line or block per user, sorting the -A values
 * when -s is given. Per-user text comes from getUserInfoForOption, and getAttributeValues rebuilds
 * the -A values as a separate array for sorting. With -l, extra properties from the
 * user-management service are matched by user name and appended, and each user's lock state and
 * SSH sessions are synced before output.
 */
package com.ibm.director.security.usermgmt.cli.utils;

import com.ibm.director.security.Activator;
import com.ibm.director.security.config.EnumUserRegistryPermissionTypes;
import com.ibm.director.security.config.SecurityConfigFileReader;
import com.ibm.director.security.usermgmt.cli.UserCommands;
import com.ibm.director.security.usermgmt.services.INewUser;
import com.ibm.director.security.usermgmt.services.IUserManagementService;
import com.ibm.director.security.usermgmt.services.UserManagementServiceException;
import com.ibm.director.security.usermgmt.services.UserManagementServiceRegistry;
import com.ibm.director.security.usermgmt.utils.CommonUtils;
import com.ibm.lwi.security.interfaces.IAuthorizationService;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;
import com.ibm.sysmgmt.utils.Copyright;
import com.ibm.usmi.kernel.cli.BaseOEMProductInfo;
import com.ibm.usmi.kernel.cli.CLIComparators;
import com.ibm.usmi.kernel.cli.CLIGetOpts;
import com.ibm.usmi.kernel.cli.CLIInvalidArgumentException;
import com.ibm.usmi.kernel.cli.CLINoValueGivenToOptionException;
import com.ibm.usmi.kernel.cli.CLIOptionNotInUsageException;
import com.ibm.usmi.kernel.cli.CLIOptionNotSpecifiedInArgvException;
import com.ibm.usmi.kernel.cli.CLIUtilitiesPkg;
import com.ibm.usmi.kernel.cli.CommonUtilities;
import com.ibm.usmi.kernel.cli.ResourceBundleLoader;
import com.ibm.usmi.kernel.security.UserManagementRefreshUtility;
import com.ibm.usmi.properties.DescriptionProperty;
import com.ibm.usmi.properties.OSTypeProperty;
import com.ibm.usmi.services.localsystem.ILocalSystemService;
import com.ibm.usmi.services.manageableendpoint.IManageableEndpoint;
import com.ibm.usmi.services.security.IUser;
import com.ibm.usmi.services.security.IUserSession;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

@Copyright("\n\nLicensed Materials - Property of IBM\n\n(C) Copyright IBM Corp. 2011, 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n\n")
public class LsuserCLIUtils {
    /**
     * Used as the source-class argument for every entering, exiting and logp call in this class.
     */
    private static final String CLASS_NAME = LsuserCLIUtils.class.getName();

    private static final String PACKAGE_NAME = LsuserCLIUtils.class.getPackage().getName();

    /**
     * The logger is named after the package rather than the class, so its level is set by
     * package-wide logging configuration.
     */
    private static final Logger LOGGER = Logger.getLogger(PACKAGE_NAME);

    /**
     * Prefix placed before the hexadecimal object id printed by -o and -p; for example, an object
     * id of 255 prints as "0xff".
     */
    private static final String HEX_VAL = "0x";

    /**
     * Attribute names from this constant down to ACTIVE_SESSIONS are computed by UserCommonUtils
     * or from sessions when named in -A, rather than read as plain properties; -l also prints them
     * as labels.
     */
    private static final String ASSIGNED_ROLES = "AssignedRoles";

    private static final String IMPLIED_ROLES = "ImpliedRoles";

    private static final String GROUP_MEMBERSHIP = "GroupMembership";

    private static final String IS_ACTIVE = "IsActive";

    private static final String ACTIVE_SESSIONS = "ActiveSessions";

    /**
     * These three ids are left out of the -l listing. They are typed Object but compared with
     * String.equals, which matches because the values are strings.
     */
    private static final Object PROPID_ELEMENT_TYPE = "ElementType";

    private static final Object PROPID_GUID = "Guid";

    private static final Object PROPID_OID = "OID";

    /**
     * Both defaultPreProcess and defaultProcess parse with this table, so they accept the same
     * options. Entries ending in '=' are the ones whose values are read with argumentValue: -A, -d
     * and -w.
     */
    private static final String[] DEFAULT_OPTIONS = new String[] {"A|attribute=", "d|delimiter=", "f|file=", "h|?", "help",
            "l|long", "o|oid", "p|pipe", "s|sort", "u|users=", "v|verbose", "w|where=", "r|roles="};

    /**
     * Utility to get the default option list for LsuserCLIUtils.
     * 
     * Options: [A|attribute=] [d|delimiter=] [f|file=] [h|?] [help] [l|long]
     * [o|oid] [p|pipe] [s|sort] [u|users=] [v|verbose] [w|where=]
     * [r|roles=]
     * 
     * @return the args list containing the options specified for LsuserCLIUtils.
     */
    public static List<String> getDefaultOptions() {
        final String METHOD_NAME = "getDefaultOptions";
        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.entering(CLASS_NAME, METHOD_NAME);
        }

        // Arrays.asList returns a fixed-size view backed by DEFAULT_OPTIONS, so add or remove
        // throws UnsupportedOperationException and set writes into the shared table.
        return Arrays.asList(DEFAULT_OPTIONS);
    }

    /**
     * Handles common setup operations get file sources and users specified and
     * if they exist
     * 
     * @param locale to be used in UIDM.
     * @param option list of options and args sent to the command line program,
     *            not including the program name.
     * @param fileBuffers any files passed to the program, read in as Strings,
     *            where each string is a line of the file.
     * @param stdout stream to be used for standard output.
     * @param stderr stream to be used for standard error.
     * @param stdin stream to be used for standard input.
     * @return int error code
     */
    public static int defaultPreProcess(final Locale locale, final List<String> option, final String[] fileBuffers,
            final PrintWriter stdout, final PrintWriter stderr, final Reader stdin) {
        final String METHOD_NAME = "defaultPreProcess";
        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.entering(CLASS_NAME, METHOD_NAME);
        }

        // At FINEST each raw argument is logged on its own line before parsing, which shows
        // exactly what the caller passed.
        if (LOGGER.isLoggable(Level.FINEST)) {
            for (int i = 0; i < option.size(); i++) {
                LOGGER.finest(option.get(i));
            }
        }

        // Stays 0 unless help text is shown with an invalid locale, so a normal invocation returns
        // 0 here and processing continues in defaultProcess.
        int retVal = 0;
        CLIGetOpts options = new CLIGetOpts(DEFAULT_OPTIONS);
        ResourceBundleLoader commonResources = UserCommonUtils.getCommonResources(locale, stderr);
        ResourceBundleLoader userbundleResources = UserCommonUtils.getUserResources(locale, stderr);
        try {
            String[] user_input_list = option.toArray(new String[option.size()]);
            // The array is replaced by what parseCommandLine returns; parse failures surface as
            // the exceptions caught below.
            user_input_list = options.parseCommandLine(user_input_list);
            //
            // get the usage of the command
            //
            if (options.argumentGiven("h") || options.argumentGiven("?")) {
                if (LOGGER.isLoggable(Level.FINEST)) {
                    LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "h");
                }

                stdout.write(userbundleResources.getTString("usage.display.lsuser"));
                // The usage text is still written, but the exit code becomes 29 when the common
                // bundle reports that its locale is not valid.
                if (retVal == 0 && !commonResources.isLocaleValid()) {
                    retVal = 29;
                }

                if (LOGGER.isLoggable(Level.FINEST)) {
                    LOGGER.exiting(CLASS_NAME, METHOD_NAME, retVal);
                }

                return retVal;
            }
            //
            // display the man page
            //
            else if (options.argumentGiven("help")) {
                if (LOGGER.isLoggable(Level.FINEST)) {
                    LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "4 in help");
                }

                stdout.write(lsuserManPage(locale, commonResources, userbundleResources));
                if (retVal == 0 && !commonResources.isLocaleValid()) {
                    retVal = 29;
                }
                if (LOGGER.isLoggable(Level.FINEST)) {
                    LOGGER.exiting(CLASS_NAME, METHOD_NAME, retVal);
                }

                return retVal;
            }

        } catch (CLIInvalidArgumentException e) {
            // Unknown options and options missing a required value exit with 1 and name the
            // offending argument. An option absent from the table exits with 122 and a generic
            // failure message.
            stderr.write(commonResources.getTString("usage.err.InvalidCmdOpt",
                    new String[] {e.getInvalidArg().toString()}));
            if (LOGGER.isLoggable(Level.FINER)) {
                LOGGER.exiting(CLASS_NAME, METHOD_NAME, 1);
            }

            return 1;
        } catch (CLINoValueGivenToOptionException e) {
            stderr.write(commonResources.getTString("usage.err.NoValueGivenToOption", new String[] {e.getInvalidArg().toString()}));
            if (LOGGER.isLoggable(Level.FINER)) {
                LOGGER.exiting(CLASS_NAME, METHOD_NAME, 1);
            }

            return 1;
        } catch (CLIOptionNotInUsageException e) {
            stderr.write(commonResources.getTString("exec.err.GenFailure"));
            if (LOGGER.isLoggable(Level.FINER)) {
                LOGGER.exiting(CLASS_NAME, METHOD_NAME, 122);
            }

            return 122;
        }

        // no code execution at this point,
        // only pre processing was done at the beginning of this method.
        return retVal;
    }

    /**
     * Handles processing for this command.
     * 
     * Contains the actual code to execute the lsuser command.
     * 
     * @param locale to be used in UIDM.
     * @param option list of options and args sent to the command line program,
     *            not including the program name.
     * @param fileBuffers any files passed to the program, read in as Strings,
     *            where each string is a line of the file.
     * @param stdout stream to be used for standard output.
     * @param stderr stream to be used for standard error.
     * @param stdin stream to be used for standard input.
     * @return int exit code.
     * @throws CLIOptionNotInUsageException
     * @throws CLIOptionNotSpecifiedInArgvException
     * @throws IOException
     */
    public static int defaultProcess(final Locale locale, final List<String> option, final String[] fileBuffers, final PrintWriter stdout,
            final PrintWriter stderr, final Reader stdin) throws CLIOptionNotSpecifiedInArgvException, CLIOptionNotInUsageException, IOException {
        final String METHOD_NAME = "defaultProcess";
        int retVal = 0;
        // Collects errors found while the targeted users are resolved; the collected errors are
        // turned into messages only when no user list comes back.
        CLIUtilitiesPkg errorOutputs = new CLIUtilitiesPkg();
        boolean verboseFlag = false;

        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.entering(CLASS_NAME, METHOD_NAME);
        }

        if (LOGGER.isLoggable(Level.FINEST)) {
            for (int i = 0; i < option.size(); i++) {
                LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, option.get(i));
            }
        }

        CLIGetOpts options = new CLIGetOpts(DEFAULT_OPTIONS);
        ResourceBundleLoader commonResources = UserCommonUtils.getCommonResources(locale, stderr);
        ResourceBundleLoader userbundleResources = UserCommonUtils.getUserResources(locale, stderr);
        // This service is used only to check each name listed in a -f file.
        IAuthorizationService authorizationService = Activator.getLWIAuthorizationService();

        try {

            String[] user_input_list = option.toArray(new String[option.size()]);
            // The command line is parsed again here, independently of defaultPreProcess, so parse
            // errors are handled again by this method's own catch blocks.
            user_input_list = options.parseCommandLine(user_input_list);

            //
            // usage and man page requests are not processed here
            //
            if (options.argumentGiven("h") || options.argumentGiven("help")) {
                // nothing to process
            }

            else {

                // else process the lsuser command

                // STEP 0.0 Initiation

                if (options.argumentGiven("v")) {
                    // Verbose mode adds description and read/write lines to -l output and repeats
                    // the no-valid-user message.
                    verboseFlag = true;
                }
                //
                // report an error if no value is given after '=' in the -w
                // option.
                //
                if (options.argumentGiven("w|where")) {
                    String inputString = options.argumentValue("w|where");
                    // Everything after the first '=' is trimmed and must not be empty. "name="
                    // gives "" and fails with exit code 1. With no '=' at all, indexOf returns -1,
                    // so the whole value is checked: "abc" passes and "  " fails.
                    if (inputString.substring(inputString.indexOf('=') + 1, inputString.length()).trim().length() == 0) {
                        stdout.write(commonResources.getTString("usage.err.SelstrNoAttrOrValue",
                                new String[] {inputString}));
                        stdout.write(options.argumentValue("w|where"));
                        return 1;
                    }
                }

                String delim = ", "; // default delim
                if (options.argumentGiven("d|delimiter")) {
                    // This delimiter is used here only to format sorted -A output;
                    // getUserInfoForOption reads -d on its own for unsorted output.
                    delim = options.argumentValue("d|delimiter");
                }
                // *******checking the exclusive options are not specified
                // together
                //
                // chk for ***-o -p
                //
                boolean[] isOptionSpecified = new boolean[] {options.argumentGiven("o"), options.argumentGiven("p")};
                String exclusiveOpts = "-o,-p";
                // checkIfExclusive receives one flag per option and a label for its message. A
                // result of 1 stops the command. Otherwise retVal keeps the last check's result
                // until a later step replaces it.
                retVal = CommonUtilities.checkIfExclusive(isOptionSpecified, exclusiveOpts, commonResources, stderr);
                if (retVal == 1) {
                    LOGGER.exiting(CLASS_NAME, METHOD_NAME, 1);
                    return 1;
                }

                //
                // chk for ***-A -l
                //
                boolean[] isOptionSpecified1 = new boolean[] {options.argumentGiven("A"), options.argumentGiven("l")};
                String exclusiveOpts1 = "-A,-l";
                retVal = CommonUtilities.checkIfExclusive(isOptionSpecified1, exclusiveOpts1, commonResources, stderr);
                if (retVal == 1) {
                    LOGGER.exiting(CLASS_NAME, METHOD_NAME, 1);
                    return 1;
                }

                //
                // Warning issued if -l specified with -v and -d
                //
                if (verboseFlag && options.argumentGiven("l") && options.argumentGiven("d")) {
                    // The -d delimiter has no effect on the multi-line -l output, so this
                    // combination only warns on stderr and processing continues.
                    stderr.write(commonResources.getTString("exec.warn.LongNoDelim"));
                    stderr.flush();
                }

                // Sorting orders users by their -A values, so -s without -A is rejected with exit
                // code 1.
                if (options.argumentGiven("s") && !options.argumentGiven("A")) {
                    stderr.write(commonResources.getTString("usage.err.OptNotWithoutOpt",
                            new String[] {"s", "A"}));
                    stderr.flush();
                    LOGGER.exiting(CLASS_NAME, METHOD_NAME, 1);
                    return 1;
                }

                //
                // ERR_MISUSE - exclusive options specified together
                boolean[] isOptionSpecified2 = new boolean[] {options.argumentGiven("u"), options.argumentGiven("w"), options.argumentGiven("f")};
                String exclusiveOpts2 = "-u,-w,-f";
                retVal = CommonUtilities.checkIfExclusive(isOptionSpecified2, exclusiveOpts2, commonResources, stderr);
                if (retVal == 1) {
                    LOGGER.exiting(CLASS_NAME, METHOD_NAME, 1);
                    return 1;
                }

                // STEP 1. get the authorization service
                com.ibm.usmi.services.security.IAuthorizationService authService = CommonUtilities.getAuthService();
                // gets all the users and 'usergroups'
                com.ibm.usmi.services.security.IUser[] allUsersandUserGroups = authService.getAllUsersAndGroups(true);

                // Stays null unless -l is given and the registry supplies a service. A service
                // exception is logged only at FINEST, so the listing goes ahead without the extra
                // properties.
                List<INewUser> allnewuser = null;
                if (options.argumentGiven("l")) {
                    try {
                        UserManagementServiceRegistry registry = UserManagementServiceRegistry.getInstance();
                        IUserManagementService service = registry.getUserManagementService();
                        if (service != null) {
                            allnewuser = service.getAllUsers();
                            // Lock state is queried for each loaded user before any output is
                            // built; see syncLockwithLWI for when this is skipped.
                            syncLockwithLWI(service, allnewuser);
                        }
                    } catch (UserManagementServiceException e) {
                        String msg = e.getLocalizedMessage();
                        if (LOGGER.isLoggable(Level.FINEST)) {
                            LOGGER.finest(msg);
                        }
                    }
                }

                // Indexes the extra user data by name so that each IUser can be paired with its
                // INewUser. If two entries share a name, the later one wins.
                Map newusermap = new HashMap();
                if (allnewuser != null) {
                    int n = allnewuser.size();
                    for (int i = 0; i < n; i++) {
                        INewUser value = allnewuser.get(i);
                        newusermap.put(value.getName(), value);
                    }
                }

                // STEP 2. Find users to process.
                List<IUser> allUsers = new ArrayList<IUser>();
                for (int i = 0; i < allUsersandUserGroups.length; i++) {
                    String resourceType = allUsersandUserGroups[i].getResourceType();
                    // The match on "User" is exact and case-sensitive; groups and any other
                    // resource types are dropped here.
                    if (resourceType.equals("User")) {
                        allUsers.add(allUsersandUserGroups[i]);
                    }
                }
                IUser allUsersArray[] = new IUser[allUsers.size()];
                allUsersArray = allUsers.toArray(allUsersArray);
                // Narrows the users by -u, -w or -f and the remaining operands, recording any
                // problems in errorOutputs.
                List<IUser> users = UserCommonUtils.getTargetedUsers(allUsersArray, options, user_input_list, fileBuffers, locale, errorOutputs);

                // STEP 2.1 If no error, resulting userlist is empty then return
                if (users == null) {
                    // The first call's result is overwritten by the second, so only
                    // processUserBundleErrors decides whether to return 1 at this point.
                    retVal = CommonUtilities.processPkgOutputCodes(errorOutputs, stdout, stderr, verboseFlag, commonResources, locale);
                    retVal = UserCommands.processUserBundleErrors(errorOutputs, stderr, userbundleResources, locale);
                    if (retVal == 1) {
                        LOGGER.exiting(CLASS_NAME, METHOD_NAME, 1);
                        return 1;
                    }

                }
                // An empty selection writes the no-valid-user message and exits with 1; with -v
                // the message is written a second time.
                if (users.isEmpty()) {
                    stdout.write(userbundleResources.getTString("msg.verbose.novaliduser"));
                    if (verboseFlag) {
                        stdout.write(userbundleResources.getTString("msg.verbose.novaliduser"));
                    }
                    LOGGER.exiting(CLASS_NAME, METHOD_NAME, 1);
                    return 1;
                }

                // Each name read from the -f file is looked up by name. Unknown names get a
                // message on stdout but leave the exit code unchanged, and the listing continues
                // with the users that were found.
                if (options.argumentGiven("f")) {
                    List<String> defs = UserCommonUtils.getUserNames(fileBuffers);
                    for (int i = 0; i < defs.size(); i++) {
                        String userName = defs.get(i);
                        if (authorizationService.getUserInfo(userName) == null) {
                            stdout.write(userbundleResources.getTString("exec.err.UserNameNotFound",
                                    new String[] {userName}));
                        }
                    }
                }

                // STEP 5. ready to generate output now

                String delim1 = ","; // "delimiter" for -o option
                String longline = "";
                // One slot per user. A slot is filled whenever getAttributeValues returns values,
                // which happens for a non-null user when -A is given. Because -s requires -A,
                // sorting sees filled slots.
                CLIComparators.AttributeValueComparator attrStrings[] = new CLIComparators.AttributeValueComparator[users.size()];

                StringBuffer line = null;

                for (int i = 0; i < users.size(); i++) {
                    IUser user = users.get(i);
                    INewUser newuser = null;

                    // Called for each user just before that user's line is built.
                    syncUserSSHSessions(user.getName());

                    if (allnewuser != null) {
                        // Without -l, newuser stays null, so getUserInfoForOption appends no
                        // additional properties for this user.
                        newuser = (INewUser) newusermap.get(user.getName());
                    }

                    // When both -A and -s are given, this line holds only the name (plus any -o or
                    // -p id), and the values travel separately to the comparator.
                    line = getUserInfoForOption(locale, option, options, stderr, user, newuser);

                    String[] values = getAttributeValues(locale, option, options, stderr, user, newuser);
                    if (values != null) {
                        attrStrings[i] = new CLIComparators.AttributeValueComparator(line.toString(), values);
                    }

                    if (LOGGER.isLoggable(Level.FINEST)) {
                        LOGGER.finest("line = " + line.toString());
                    }

                    // print directly unless the output is sorted below
                    if (!(options.argumentGiven("A") && options.argumentGiven("s"))) {
                        stdout.println(line);
                    }
                }

                // sort the elements and display..
                if (options.argumentGiven("A") && options.argumentGiven("s")) {
                    // Sorts by the comparator's natural ordering. getFromatedValues then joins
                    // each entry with the -d delimiter, or ", " by default.
                    Arrays.sort(attrStrings);
                    for (int j = 0; j < attrStrings.length; j++) {
                        String aline = UserCommonUtils.getFromatedValues(attrStrings[j], delim);
                        stdout.println(aline);
                    }
                }

            }

        } catch (CLIInvalidArgumentException e) {
            stderr.write(commonResources.getTString("usage.err.InvalidCmdOpt",
                    new String[] {e.getInvalidArg().toString()}));
            LOGGER.exiting(CLASS_NAME, METHOD_NAME, 1);
            return 1;
        } catch (CLINoValueGivenToOptionException e) {
            stderr.write(commonResources.getTString("usage.err.NoValueGivenToOption", new String[] {e.getInvalidArg().toString()}));
            LOGGER.exiting(CLASS_NAME, METHOD_NAME, 1);
            return 1;
        } catch (CLIOptionNotSpecifiedInArgvException e) {
            // 121 and 122 distinguish the two option-table failures. Any other exception below is
            // only logged at FINEST, and the current retVal falls through to the locale check.
            stderr.write(commonResources.getTString("exec.err.GenFailure"));
            LOGGER.exiting(CLASS_NAME, METHOD_NAME, 121);
            return 121;
        } catch (CLIOptionNotInUsageException e) {
            stderr.write(commonResources.getTString("exec.err.GenFailure"));
            LOGGER.exiting(CLASS_NAME, METHOD_NAME, 122);
            return 122;
        } catch (Exception e) {
            LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "", e);
        }

        // The invalid-locale code 29 replaces only a successful result, so an earlier nonzero code
        // is kept.
        if (retVal == 0 && !commonResources.isLocaleValid()) {
            retVal = 29;
        }

        return retVal;

    } // end process

    private static StringBuffer getAddtionalUserInfoForOption(final Locale locale, final List<String> option, final CLIGetOpts options,
            final PrintWriter stderr, final INewUser newuser, final boolean verboseFlag) {

        // Holds one "    name: value" line per extra property. With verbose output, each value
        // line is followed by description and type lines. The buffer comes back empty when newuser
        // is null.
        StringBuffer line = new StringBuffer();
        String delim1 = ",";

        String METHOD_NAME = "getAddUserInfoForOption";

        String longline = "";
        CLIComparators.AttributeValueComparator attrStrings[] = new CLIComparators.AttributeValueComparator[1];
        CLIUtilitiesPkg errorOutputs = new CLIUtilitiesPkg();

        String delim = ", "; // default delim

        if (newuser != null) {

            if (LOGGER.isLoggable(Level.FINEST)) {
                LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "new user not null");
            }
            ResourceBundleLoader userbundleResources = UserCommonUtils.getUserResources(locale, stderr);

            if (LOGGER.isLoggable(Level.FINEST)) {
                LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "1 ");
            }

            // Walks the property ids in the order the user-management object lists them, fetching
            // each property in the command's locale.
            List<String> propList = newuser.getPropertyIDList();

            Iterator<String> propIter = propList.iterator();
            while (propIter.hasNext()) {
                String propName = propIter.next();
                String value = "";

                if (LOGGER.isLoggable(Level.FINEST)) {
                    LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "2   " + propName);
                }

                line.append("    " + propName + ": ");

                Property property = newuser.getProperty(propName, locale);

                if (property != null) {

                    line.append(property.getDisplayValue() + "\n");
                    if (verboseFlag) {
                        try {
                            // The DescriptionProperty supplies only the localized label for the
                            // description line; the description text itself comes from the
                            // property.
                            DescriptionProperty descriptionProperty = new DescriptionProperty(property.getDescription(), locale);
                            line.append("        " + descriptionProperty.getDisplayName() + ": " + property.getDescription() + "\n");
                            if (propName.equals(""))
                                ;

                            String readTypeString;
                            // isReadOnly returns an int. The value 2 is shown as READ_WRITE, and
                            // any other value as READ_ONLY.
                            if (property.isReadOnly() == 2) // property not
                                // readonly
                            {
                                readTypeString = userbundleResources.getTString("READ_WRITE");
                            } else {
                                readTypeString = userbundleResources.getTString("READ_ONLY");
                            }

                            // On an OS type of "Appliance" whose user registry permission is
                            // READ_WRITE, FullName, Description and IsUserLocked are shown as
                            // READ_WRITE regardless of isReadOnly.
                            if ((CommonUtils.getOSType()).equals("Appliance") && (SecurityConfigFileReader.getSecurityConfig() != null)
                                    && (SecurityConfigFileReader.getSecurityConfig()).getUserRegConfig().getPermissionType()
                                            .equals(EnumUserRegistryPermissionTypes.READ_WRITE)
                                    && (propName.equals("FullName") || propName.equals("Description") || propName.equals("IsUserLocked"))) {

                                readTypeString = userbundleResources.getTString("READ_WRITE");

                            }

                            line.append("        " + userbundleResources.getTString("TYPE") + ": " + property.getTypeString() + " ("
                                    + readTypeString + ")\n");
                        } catch (ResourceCollectionException exception) {
                            // if there is an exception, just don't display the description.
                        }
                    }

                }

                if (LOGGER.isLoggable(Level.FINEST)) {
                    LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "3 " + value);
                }
            }

        }
        return line;

    }

    /**
     * Gets single user info
     * 
     * @param locale the locale to be used in UIDM
     * @param option list of options entered at command line
     * @param options represents input options for defaultProcess method
     * @param stderr to print on console
     * @param user IUser object to get information
     * @param newuser INewUser object to get information
     * @return string buffer with properties names and values
     */

    public static StringBuffer getUserInfoForOption(final Locale locale, final List<String> option, final CLIGetOpts options,
            final PrintWriter stderr, final IUser user, final INewUser newuser) throws CLIOptionNotInUsageException,
            CLIOptionNotSpecifiedInArgvException {

        // The buffer starts with the user name. -o, -p, -l and -A each add to it or replace it in
        // that order.
        StringBuffer line = new StringBuffer();
        String delim1 = ",";

        String longline = "";
        CLIComparators.AttributeValueComparator attrStrings[] = new CLIComparators.AttributeValueComparator[1];
        CLIUtilitiesPkg errorOutputs = new CLIUtilitiesPkg();

        String delim = ", "; // default delim
        // This delimiter joins only the unsorted -A values further down.
        if (options.argumentGiven("d|delimiter")) {
            delim = options.argumentValue("d|delimiter");
        }

        final String METHOD_NAME = "getUserInfoForOption";
        boolean verboseFlag = false;
        // With a null user, only the -l additional block below can add text, so the result may be
        // empty.
        if (user != null) {
            String userName = user.getName();
            line.append(userName);
            ResourceBundleLoader userbundleResources = UserCommonUtils.getUserResources(locale, stderr);

            if (options.argumentGiven("v")) {
                verboseFlag = true;
            }
            //
            // if argument is -o specified
            //
            if (options.argumentGiven("o")) {
                // -o appends a comma and the hex id. For example, object id 4660 for user alice
                // gives "alice,0x1234".
                String longOID = Long.toHexString(user.getObjectID());
                line.append(delim1 + HEX_VAL + longOID);
                LOGGER.finest(delim1 + HEX_VAL + longOID);
            }

            //
            // if argument is -p specified
            //
            if (options.argumentGiven("p")) {
                String longOID = Long.toHexString(user.getObjectID());
                // -p replaces the whole buffer with the bare hex id, dropping the name; -l or -A
                // text is then appended to that id.
                line = new StringBuffer(HEX_VAL + longOID);
                LOGGER.finest(line.toString());
            }

            //
            // if argument is -l specified
            //
            if (options.argumentGiven("l")) {
                // -l output is the name followed by ':' and then one indented line per property.
                line.append(":\n");

                List<String> propIds = user.getPropertyIDList();
                // The property list is read by index alongside propIds, so entry j of each list
                // describes the same property.
                List<Property> props = user.getProperties(propIds, locale);

                for (int j = 0; j < propIds.size(); j++) {

                    if (propIds.get(j) != null) {
                        String propertyName = propIds.get(j).toString();

                        // remove ElementType, Guid, OID since those
                        // are default property id properties
                        if (propertyName.equals(PROPID_ELEMENT_TYPE) || propertyName.equals(PROPID_GUID) || propertyName.equals(PROPID_OID)) {
                            continue;
                        }

                        Property property = props.get(j);
                        String propertyValue = property.getDisplayValue();

                        line.append("    " + propertyName + ": " + propertyValue + "\n");
                        if (verboseFlag) {
                            try {
                                DescriptionProperty descriptionProperty = new DescriptionProperty(property.getDescription(), locale);
                                String desc = property.getDescription();
                                line.append("        " + descriptionProperty.getDisplayName() + ": " + desc + "\n");

                                String readTypeString;
                                if (property.isReadOnly() == 2) // property not
                                // readonly
                                {
                                    readTypeString = userbundleResources.getTString("READ_WRITE");
                                } else {
                                    readTypeString = userbundleResources.getTString("READ_ONLY");
                                }

                                // Email, TelephoneNumber, Mobile, HomePhone and Pager are always
                                // shown as READ_ONLY. The Appliance override below does not name
                                // them, so it cannot turn them back.
                                if (propertyName.equals("Email")) {
                                    readTypeString = userbundleResources.getTString("READ_ONLY");
                                }
                                if (propertyName.equals("TelephoneNumber")) {
                                    readTypeString = userbundleResources.getTString("READ_ONLY");
                                }
                                if (propertyName.equals("Mobile")) {
                                    readTypeString = userbundleResources.getTString("READ_ONLY");
                                }
                                if (propertyName.equals("HomePhone")) {
                                    readTypeString = userbundleResources.getTString("READ_ONLY");
                                }
                                if (propertyName.equals("Pager")) {
                                    readTypeString = userbundleResources.getTString("READ_ONLY");
                                }

                                // This override names FullName, Description and IsLocked; the
                                // additional-properties block uses IsUserLocked in the same
                                // position.
                                if ((CommonUtils.getOSType()).equals("Appliance") && (SecurityConfigFileReader.getSecurityConfig() != null)
                                        && (SecurityConfigFileReader.getSecurityConfig()).getUserRegConfig().getPermissionType()
                                                .equals(EnumUserRegistryPermissionTypes.READ_WRITE)
                                        && (propertyName.equals("FullName") || propertyName.equals("Description") || propertyName.equals("IsLocked"))) {

                                    readTypeString = userbundleResources.getTString("READ_WRITE");

                                }

                                line.append("        " + userbundleResources.getTString("TYPE") + ": " + property.getTypeString() + " ("
                                        + readTypeString + ")\n");
                            } catch (ResourceCollectionException exception) {
                                // if there is an exception, just don't display the
                                // description.
                            }
                        }

                    }
                }
                // After the stored properties, five computed fields are always appended in a fixed
                // order, and the last one ends with a newline.
                line.append("    IsActive: ");
                String isActive = UserCommonUtils.getActive(user, options, userbundleResources);
                line.append(isActive);

                line.append("\n    ActiveSessions: ");
                String activeSessions = UserCommonUtils.getActiveSessions(user, userbundleResources);
                line.append(activeSessions);

                line.append("\n    AssignedRoles: ");
                String assignedRoles = UserCommonUtils.getAssignedRoleNames(user, options);
                line.append(assignedRoles);

                line.append("\n    ImpliedRoles: ");
                String impliedRoles = UserCommonUtils.getImpliedRoleNames(user, options);
                line.append(impliedRoles);

                line.append("\n    GroupMembership: ");
                String groupNames = UserCommonUtils.getUserGroups(user, options);
                line.append(groupNames + '\n');
            }
            //
            // if attribute list is specified with -A -attr_name1,attr_name2.....
            //
            else if (options.argumentGiven("A")) {
                String attrs = options.argumentValue("A");
                // The -A value is split on commas; for example "AssignedRoles,FullName" yields two
                // slots, and each slot starts out as an empty string.
                String attrArray[] = attrs.split(",");
                String[] values = new String[attrArray.length];

                for (int j = 0; j < attrArray.length; j++) {
                    values[j] = "";
                    if (attrArray[j].equals(ASSIGNED_ROLES)) {
                        String assignedRoles = UserCommonUtils.getAssignedRoleNames(user, options);
                        // Roles and groups are wrapped in braces only when non-empty. When there
                        // are none, the slot stays "" so it prints as nothing between delimiters.
                        if (!"".equals(assignedRoles)) {
                            values[j] = "{" + assignedRoles + "}";
                        }
                    } else if (attrArray[j].equals(IMPLIED_ROLES)) {
                        String impliedRoles = UserCommonUtils.getImpliedRoleNames(user, options);
                        if (!"".equals(impliedRoles)) {
                            values[j] = "{" + impliedRoles + "}";
                        }

                    } else if (attrArray[j].equals(GROUP_MEMBERSHIP)) {
                        String userGroupNames = UserCommonUtils.getUserGroups(user, options);
                        if (!"".equals(userGroupNames)) {
                            values[j] = "{" + userGroupNames + "}";
                        }
                    } else if (attrArray[j].equals(IS_ACTIVE)) {
                        String active = UserCommonUtils.getActive(user, options, userbundleResources);
                        // IsActive is always wrapped in braces, even when the text returned is
                        // empty.
                        values[j] = "{" + active + "}";

                    } else if (attrArray[j].equals(ACTIVE_SESSIONS)) {
                        IUserSession sessions[] = user.getUserSessions();
                        // The sessions are joined with ", " and wrapped in braces. When there are
                        // none or the array is null, the slot stays empty.
                        if (sessions != null && sessions.length > 0) {
                            StringBuffer sessResult = new StringBuffer();
                            for (int k = 0; k < sessions.length; k++) {
                                sessResult.append(UserCommonUtils.getActiveSessionAttribute(sessions[k], userbundleResources));
                                if (k < (sessions.length - 1)) {
                                    sessResult.append(", ");
                                }
                            }
                            values[j] = "{" + sessResult.toString() + "}";
                        }
                    } else {
                        // Any other name is read as a property. A missing property yields a
                        // localized unsupported-attribute text naming the attribute, in place of a
                        // value.
                        Property property = user.getProperty(attrArray[j], locale);
                        if (property != null) {
                            values[j] = property.getDisplayValue();

                        } else {
                            values[j] = userbundleResources.getTString("value.text.unsupportedAttribute",
                                    new String[] {attrArray[j]});
                            errorOutputs.addError(CLIUtilitiesPkg.ERR_ATTRIB_UNSUPPORTED, null);
                        }
                    }
                }
                // With -s, the line keeps just the name, because the caller sorts using values
                // from getAttributeValues.
                if (options.argumentGiven("s")) {
                    attrStrings[0] = new CLIComparators.AttributeValueComparator(line.toString(), values);

                } else {
                    // Unsorted form joins the values with the delimiter. For example, name alice
                    // with values "{admin}" and "Alice A" and delimiter ", " gives "alice:
                    // {admin}, Alice A".
                    line.append(": ");
                    for (int j = 0; j < values.length; j++) {
                        line.append(values[j]);
                        if (j != values.length - 1)
                            line.append(delim);
                    }
                }

            }
            if (options.argumentGiven("d") && !options.argumentGiven("A") && !options.argumentGiven("l")) {
                longline += line;

            }

        }

        // The extra user-management properties are appended only with -l, a matched newuser, and a
        // security config whose runtime type is present and not "FSM". verboseFlag is still false
        // here when user was null.
        if (options.argumentGiven("l") && newuser != null && SecurityConfigFileReader.getSecurityConfig() != null
                && SecurityConfigFileReader.getSecurityConfig().getRuntimeType() != null
                && !SecurityConfigFileReader.getSecurityConfig().getRuntimeType().equals("FSM")) {

            // call function to display additional userbundle attributes
            line.append(getAddtionalUserInfoForOption(locale, option, options, stderr, newuser, verboseFlag));

        }

        return line;
    }

    /**
     * Gets the values of the attributes given with -A for a single user.
     * 
     * @param locale the locale to be used in UIDM
     * @param option list of options entered at command line
     * @param options represents input options for defaultProcess method
     * @param stderr to print on console
     * @param user IUser object to get information
     * @param newuser INewUser object to get information
     * @return the attribute values, or null if -A is not given or the user is null
     */

    public static String[] getAttributeValues(final Locale locale, final List<String> option, final CLIGetOpts options, final PrintWriter stderr,
            final IUser user, final INewUser newuser) throws CLIOptionNotInUsageException, CLIOptionNotSpecifiedInArgvException {

        StringBuffer line = new StringBuffer();
        String delim1 = ",";

        String longline = "";
        CLIComparators.AttributeValueComparator attrStrings[] = new CLIComparators.AttributeValueComparator[1];
        CLIUtilitiesPkg errorOutputs = new CLIUtilitiesPkg();

        String delim = ", "; // default delim

        String METHOD_NAME = "getUserInfoForOption";
        boolean verboseFlag = false;

        // Stays null unless the user is non-null and -A is given; defaultProcess relies on this to
        // leave comparator slots empty.
        String[] values = null;
        if (user != null) {
            String userName = user.getName();
            line.append(userName);
            ResourceBundleLoader userbundleResources = UserCommonUtils.getUserResources(locale, stderr);

            //
            // if attribute list is specified with -A -attr_name1,attr_name2.....
            //
            if (options.argumentGiven("A")) {
                String attrs = options.argumentValue("A");
                String attrArray[] = attrs.split(",");
                values = new String[attrArray.length];
                // Mirrors the -A loop in getUserInfoForOption attribute by attribute, so sorting
                // compares the same values an unsorted listing would print.
                for (int j = 0; j < attrArray.length; j++) {

                    values[j] = "";
                    if (attrArray[j].equals(ASSIGNED_ROLES)) {
                        String assignedRoles = UserCommonUtils.getAssignedRoleNames(user, options);
                        if (!"".equals(assignedRoles)) {
                            values[j] = "{" + assignedRoles + "}";
                        }
                    } else if (attrArray[j].equals(IMPLIED_ROLES)) {
                        String impliedRoles = UserCommonUtils.getImpliedRoleNames(user, options);
                        if (!"".equals(impliedRoles)) {
                            values[j] = "{" + impliedRoles + "}";
                        }

                    } else if (attrArray[j].equals(GROUP_MEMBERSHIP)) {
                        String userGroupNames = UserCommonUtils.getUserGroups(user, options);
                        if (!"".equals(userGroupNames)) {
                            values[j] = "{" + userGroupNames + "}";
                        }
                    } else if (attrArray[j].equals(IS_ACTIVE)) {
                        String active = UserCommonUtils.getActive(user, options, userbundleResources);
                        values[j] = "{" + active + "}";

                    } else if (attrArray[j].equals(ACTIVE_SESSIONS)) {
                        IUserSession sessions[] = user.getUserSessions();
                        if (sessions != null && sessions.length > 0) {
                            StringBuffer sessResult = new StringBuffer();
                            for (int k = 0; k < sessions.length; k++) {
                                sessResult.append(UserCommonUtils.getActiveSessionAttribute(sessions[k], userbundleResources));
                                if (k < (sessions.length - 1)) {
                                    sessResult.append(", ");
                                }
                            }
                            values[j] = "{" + sessResult.toString() + "}";
                        }
                    } else {
                        Property property = user.getProperty(attrArray[j], locale);
                        if (property != null) {
                            values[j] = property.getDisplayValue();
                        } else {
                            // Unlike getUserInfoForOption, an unknown attribute here gets the
                            // plain "value.text.unsupported" text without the attribute name.
                            values[j] = userbundleResources.getTString("value.text.unsupported");
                            errorOutputs.addError(CLIUtilitiesPkg.ERR_ATTRIB_UNSUPPORTED, null);
                        }
                    }
                }

            }
        }
        return values;
    }

    /**
     * This method returns the whole man page for the lsuser command.
     * 
     * @param locale the locale to be used for error message display
     * @param commonResources the common Resource bundle resources to be used.
     * @param userbundleResources the resource bundle resources to be used.
     * 
     * @return the whole man page for the lsuser command as a String variable.
     */
    public static String lsuserManPage(final Locale locale, final ResourceBundleLoader commonResources,
            final ResourceBundleLoader userbundleResources) {

        // The full product name is inserted into the header, the delimiter section and the
        // trailer.
        String dirStdName = BaseOEMProductInfo.getFullProductName(locale);
        StringBuffer sb = new StringBuffer(userbundleResources.getTString("manpage.lsuser.header", new String[] {dirStdName}));
        // Sections are appended in a fixed order, alternating between the common bundle for shared
        // options and the user bundle for lsuser-specific ones.
        sb.append(commonResources.getTString("manpage.option.?"));
        sb.append(userbundleResources.getTString("manpage.option.attrib.lsuser"));
        sb.append(commonResources.getTString("manpage.option.delim", new String[] {dirStdName}));
        sb.append(userbundleResources.getTString("manpage.option.file.user"));
        sb.append(userbundleResources.getTString("manpage.option.file"));
        sb.append(commonResources.getTString("manpage.option.h"));
        sb.append(commonResources.getTString("manpage.option.help"));
        sb.append(userbundleResources.getTString("manpage.option.long.header"));
        sb.append(userbundleResources.getTString("manpage.option.long.lsuser"));
        sb.append(userbundleResources.getTString("manpage.option.oid"));
        sb.append(userbundleResources.getTString("manpage.option.pipe"));
        sb.append(commonResources.getTString("manpage.option.sort"));
        sb.append(userbundleResources.getTString("manpage.option.user"));
        sb.append(userbundleResources.getTString("manpage.option.where.user"));
        sb.append(userbundleResources.getTString("manpage.option.role.user"));
        sb.append(commonResources.getTString("manpage.option.verbose"));
        sb.append(userbundleResources.getTString("manpage.lsuser.trailer", new String[] {dirStdName}));
        return sb.toString();
    }

    /*
     * Queries the lock state of each user unless LDAP or KDC is configured.
     */
    private static void syncLockwithLWI(final IUserManagementService service, final List<INewUser> allnewuser) {
        // Skipped when isLDAPorKDCConfigured reports true or the list is null. The boolean result
        // of isUserLocked is not kept, and each failure is logged at FINEST before moving to the
        // next user.
        if (!isLDAPorKDCConfigured() && allnewuser != null) {
            for (int i = 0; i < allnewuser.size(); i++) {
                try {
                    service.isUserLocked(allnewuser.get(i).getName());
                } catch (UserManagementServiceException e) {
                    LOGGER.logp(Level.FINEST, CLASS_NAME, "syncLockwithLWI", "", e);
                }
            }
        }

    }

    private static boolean isLDAPorKDCConfigured() {

        final String METHOD_NAME = "isLDAPorKDCConfigured";

        // A missing property is logged at SEVERE and treated as not configured, so the lock sync
        // still runs.
        String propValue = System.getProperty("com.ibm.lwi.security.jaas.jaasindex");
        if (propValue == null) {
            LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, "Property 'com.ibm.lwi.security.jaas.jaasindex' is null");
            return false;
        }
        // The match is a case-insensitive substring test; for example, "LdapRealm" contains "ldap"
        // and returns true, while "localos" returns false.
        if ((!propValue.toLowerCase().contains("ldap")) && (!propValue.toLowerCase().contains("kdc"))) {
            return false;
        }
        return true;
    }

    /*
     * Syncs the SSH sessions of the given user unless the local system runs Windows.
     */
    private static void syncUserSSHSessions(String userName) {
        // Looks up the local endpoint's OSType property. If the endpoint, the property or its
        // value is null, nothing is synced.
        ILocalSystemService lss = Activator.getLocalSystemService();
        IManageableEndpoint endPoint = lss.getEndpoint();
        Property prop;
        if (endPoint != null) {
            prop = endPoint.getProperty("OSType", Locale.getDefault());
            if (prop != null && prop.getValueObject() != null) {
                // The value object is cast to Integer, so any other value type raises
                // ClassCastException here.
                int typeValue = ((Integer) prop.getValueObject()).intValue();

                // The sync runs only for a non-null user name on an OS type that OSTypeProperty
                // does not report as Windows.
                if (!OSTypeProperty.isWindows(typeValue) && (userName != null)) {
                    UserManagementRefreshUtility.getInstance().syncUserSSHSessions(userName);
                }
            }
        }

    }
}
