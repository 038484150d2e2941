/*
 * Parses and carries out the LOCKUSER command line in two passes over the same fixed option table.
 * defaultPreProcess validates the arguments and handles -h itself by printing the usage text. It
 * handles --help itself by printing the man page that lockuserManPage builds. defaultProcess
 * parses the arguments again and locks each named user through the user management service, after
 * the authorization service confirms the user exists. Neither method keeps state between calls:
 * each builds its own parser and loads both resource bundles for the caller's locale. Results are
 * numeric codes: 0 for success, 1 for usage or lock errors, 29 for an invalid locale, 50 when
 * nothing was locked, and 121 or 122 for help conflicts and parser failures.
 */
package com.ibm.director.security.usermgmt.cli.utils;

import com.ibm.director.security.Activator;
import com.ibm.director.security.usermgmt.services.IUserManagementService;
import com.ibm.director.security.usermgmt.services.UserManagementServiceException;
import com.ibm.director.security.usermgmt.services.UserManagementServiceRegistry;
import com.ibm.lwi.security.interfaces.IAuthorizationService;
import com.ibm.sysmgmt.utils.Copyright;
import com.ibm.usmi.kernel.cli.BaseOEMProductInfo;
import com.ibm.usmi.kernel.cli.CLIGetOpts;
import com.ibm.usmi.kernel.cli.CLIInvalidArgumentException;
import com.ibm.usmi.kernel.cli.CLINoValueGivenToOptionException;
import com.ibm.usmi.kernel.cli.CLIOptionNotInUsageException;
import com.ibm.usmi.kernel.cli.CLIOptionNotSpecifiedInArgvException;
import com.ibm.usmi.kernel.cli.CommonUtilities;
import com.ibm.usmi.kernel.cli.ResourceBundleLoader;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This utility class holds all common method's and fields used by LOCKUSER CLI
 * 
 * 
 */
@Copyright("\n\nCopyright Example Corp. All Rights Reserved.\n\n")
public class LockUserCLIUtils {

    /**
     * Class name passed to the logger's entering and exiting calls, so that trace records name
     * this class.
     */
    private static final String CLASS_NAME = LockUserCLIUtils.class.getName();

    /**
     * The logger is named after the package rather than the class, so its level is set at package
     * scope.
     */
    private static final String PACKAGE_NAME = LockUserCLIUtils.class.getPackage().getName();

    // Logger object
    private static final Logger LOGGER = Logger.getLogger(PACKAGE_NAME);

    /**
     * List of valid options for LOCKUSER
     * 
     */
    final private static String[] DEFAULT_OPTIONS = { "h|?", "help", "v|verbose",
            "u|user=", "f|file=", };

    /**
     * Select all valid LOCKUSER options
     * 
     * @return List<String> contains valid(legal) options
     */
    public static List<String> getDefaultOptions() {

        // Entry is logged only at FINER or finer, and the method writes no matching exit record.
        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.entering(CLASS_NAME, "getDefaultOptions");
        }

        // Arrays.asList returns a fixed-size view backed by DEFAULT_OPTIONS: add or remove throws
        // UnsupportedOperationException, and set writes straight into the option table that both
        // parsers below are built from.
        return Arrays.asList(DEFAULT_OPTIONS);
    }

    /**
     * Called from the CLI's execute method, this can handle short running
     * tasks.
     * <p>
     * This method parses the Command-Line arguments and does the following:
     * <ul>
     * <li>If both -h and --help are given, writes a failure message.</li>
     * <li>If -h is given, writes the usage to stdout.</li>
     * <li>If --help is given, writes the man page to stdout.</li>
     * <li>If neither -u nor -f is given, or both are given, execution fails.</li>
     * </ul>
     * 
     * 
     */
    public static int defaultPreProcess(Locale locale,
            List<String>         option,
            String            []fileBuffers,
            java.io.PrintWriter  stdout,
            java.io.PrintWriter  stderr,
            java.io.Reader       stdin) {

        if (LOGGER.isLoggable(Level.FINEST)) {
            LOGGER.finest("Utils::::: lockuser1----  defaultPreProcess ");
        }

        final String METHOD_NAME = "defaultPreProcess";

        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.entering(CLASS_NAME, "defaultPreProcess");
        }

        // Each raw argument is traced, one per record, at FINEST before parsing, so rejected input
        // still shows in the log.
        if (LOGGER.isLoggable(Level.FINEST)) {
            for (int i = 0; i < option.size(); i++) {
                LOGGER.finest(option.get(i));
            }
        }

        int retVal = 0;

        // A fresh parser is built on every call, and defaultProcess builds its own, so nothing
        // parsed here carries over.
        CLIGetOpts options = new CLIGetOpts(DEFAULT_OPTIONS);

        ResourceBundleLoader commonResources = UserCommonUtils.getCommonResources(locale, stdout);

        ResourceBundleLoader userbundleResources = UserCommonUtils.getUserResources(locale, stdout);

        try {
            // parseCommandLine works on an array, so the argument list is copied into one first.
            String[] user_input_list = option.toArray(new String[option.size()]);

            user_input_list = options.parseCommandLine(user_input_list);

            // Check for Help option
            if (options.argumentGiven("h|?") == true && options.argumentGiven("help") == true) {
                // Write failure
                stdout.write(userbundleResources.getTString("msg.h.help.fail"));
                // Giving both -h and --help ends with 121, with the message written to stdout and
                // no FINER exit record.
                return 121;
            }
            if (options.argumentGiven("h|?") == true) {
                // Check for any wrong options given together with -h
                retVal = CommonUtilities.getWrongOptionsError(options, commonResources, stdout);
                // A result of 1 from getWrongOptionsError stops before the usage text is written;
                // any other result falls through and is kept as the return value.
                if (retVal == 1) {

                    if (LOGGER.isLoggable(Level.FINER)) {
                        LOGGER.exiting(CLASS_NAME, "defaultPreProcess", 1);
                    }

                    return 1;
                }
                // Write only usage - option '-h'
                stdout.write(userbundleResources.getTString("usage.display.lockuser"));

                // Only a zero result becomes 29 when the common bundle reports its locale invalid,
                // so the usage is printed but the code still flags the locale.
                if (retVal == 0) {
                    if (!commonResources.isLocaleValid()) {
                        retVal = 29;
                    }
                }

                if (LOGGER.isLoggable(Level.FINER)) {
                    LOGGER.exiting(CLASS_NAME, "defaultPreProcess", retVal);
                }

                return retVal;

            }
            // retVal is always 0 at this point because the -h branch returns in every case, so
            // --help yields 0, or 29 for an invalid locale.
            if (options.argumentGiven("help") == true) {

                stdout.write(lockuserManPage(locale, commonResources, userbundleResources));

                if (retVal == 0) {
                    if (!commonResources.isLocaleValid()) {
                        retVal = 29;
                    }
                }

                // This exit record is written at FINEST, not at FINER like the other exit records.
                if (LOGGER.isLoggable(Level.FINEST)) {
                    LOGGER.exiting(CLASS_NAME, "defaultPreProcess", retVal);
                }

                return retVal;
            }

            // Exactly one of -u or -f must be present. With neither, a missing-name message goes
            // to stdout; with both, a one-flag error goes to stderr. Either way the result is 1.
            if (options.argumentGiven("u") == false && options.argumentGiven("f") == false) {

                stdout.write(userbundleResources.getTString("usage.err.NoUserName"));

                // exiting is called without the level guard here; Logger.exiting itself records
                // only at FINER.
                LOGGER.exiting(CLASS_NAME, "defaultPreProcess", 1);
                return 1;

            } else if (options.argumentGiven("u") == true && options.argumentGiven("f") == true) {

                stderr.write(commonResources.getTString("usage.err.OnlyOneFlag",
                        new String[] { "-u, -f" }));

                // Only this error path flushes its writer; the other paths leave flushing to the
                // caller.
                stderr.flush();

                LOGGER.exiting(CLASS_NAME, "defaultPreProcess", 1);
                return 1;
            }

        } catch (CLIInvalidArgumentException e) {

            // An unknown argument reported as e gets a message naming -h as the only flag allowed;
            // any other unknown argument is echoed back in the invalid-option message.
            if (e.getInvalidArg().toString().equals("e")) {
                stderr.write(commonResources.getTString(
                        "usage.err.OnlyThisFlag", new String[] { "-h" }));

            } else {

                stderr.write(commonResources.getTString(
                        "usage.err.InvalidCmdOpt", new String[] { e.getInvalidArg().toString() }));
            }

            if (LOGGER.isLoggable(Level.FINER)) {
                LOGGER.exiting(CLASS_NAME, "defaultPreProcess", 1);
            }

            return 1;
        } catch (CLINoValueGivenToOptionException e) {

            stdout.write(commonResources.getTString("usage.err.NoValueGivenToOption",
                    new String[] { e.getInvalidArg().toString() }));

            if (LOGGER.isLoggable(Level.FINER)) {
                LOGGER.exiting(CLASS_NAME, "defaultPreProcess", 1);
            }

            return 1;
        } catch (CLIOptionNotInUsageException e) {

            stdout.write(commonResources.getTString("exec.err.GenFailure"));

            if (LOGGER.isLoggable(Level.FINER)) {
                LOGGER.exiting(CLASS_NAME, "defaultPreProcess", 122);
            }

            // An option outside the declared usage is reported as a general failure with code 122.
            return 122;
        }

        // Reached only when exactly one of -u or -f was given and no help option was, so the
        // result is 0.
        return retVal;

    }

    /**
     * Called from the CLI's execute method, this can handle short running
     * tasks.
     * <p>
     * Locks each user given with -u (delimited list) or read from the file
     * contents given with -f. Users that are not found are reported and
     * skipped.
     * 
     * 
     */
    public static int defaultProcess(Locale locale,
            List<String>         option,
            String            []fileBuffers,
            java.io.PrintWriter  stdout,
            java.io.PrintWriter  stderr,
            java.io.Reader       stdin) throws CLIOptionNotSpecifiedInArgvException,
                CLIOptionNotInUsageException, IOException {

        final String METHOD_NAME = "defaultProcess";

        int retVal = 0;

        String userNames = null;
        boolean flag = false;
        boolean verboseFlag = false;
        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.entering(CLASS_NAME, "defaultProcess");
        }

        if (LOGGER.isLoggable(Level.FINEST)) {
            for (int i = 0; i < option.size(); i++) {
                LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, option.get(i));
            }
        }

        // The arguments are parsed again from scratch, so the parse errors caught in
        // defaultPreProcess are caught here too, with their messages written to stdout.
        CLIGetOpts options = new CLIGetOpts(DEFAULT_OPTIONS);

        ResourceBundleLoader commonResources = UserCommonUtils.getCommonResources(locale, stdout);

        ResourceBundleLoader userbundleResources = UserCommonUtils.getUserResources(locale, stdout);

        try {

            String[] user_input_list = option.toArray(new String[option.size()]);

            user_input_list = options.parseCommandLine(user_input_list);
            // Both services are looked up once per call and shared by the -u loop and the -f loop.
            UserManagementServiceRegistry registry = UserManagementServiceRegistry.getInstance();

            IUserManagementService service = registry.getUserManagementService();

            IAuthorizationService authorizationService = Activator.getLWIAuthorizationService();

            // type is never assigned in this method, so both "LDAP:VMM" comparisons below are
            // false and every user that is found goes to lockUser.
            String type = null;

            if (options.argumentGiven("v") == true) {
                verboseFlag = true;
            }

            // Check for user name option
            if (options.argumentGiven("u") == true) {

                userNames = options.argumentValue("u");
                String[] user_list =
                        CommonUtilities.parseDelimitedList(userNames);

                // Each user is handled on its own: an unknown user is reported and skipped without
                // changing retVal, so one bad name does not stop the rest.
                for (String user : user_list) {
                    if (LOGGER.isLoggable(Level.FINEST)) {
                        LOGGER.finest("User is locking " + user);
                    }

                    if (authorizationService.getUserInfo(user) == null) {

                        stdout.write(userbundleResources.getTString(
                                "exec.err.UserNameNotFound", new String[] { user }));
                        continue;
                    }

                    if (LOGGER.isLoggable(Level.FINEST)) {
                        LOGGER.finest("REGISTERY TYPE lockuser :: ----  " + type);
                    }
                    if ("LDAP:VMM".equals(type)) {
                        stdout.write(userbundleResources.getTString("msg.lock.user.unsupport.ldap"));
                    } else {
                        flag = true;
                        // flag records that at least one lock was issued. A
                        // UserManagementServiceException here leaves the loop at once, skips the
                        // remaining users and ends with 1 through the catch below.
                        service.lockUser(user);
                    }
                }
                // A run that locked at least one user returns 0 straight away, skipping the -f
                // branch and the locale check at the end. For example, with -u a,b where only b
                // exists, a is reported, b is locked and 0 is returned.
                if (flag && retVal == 0) {
                    stdout.write(userbundleResources.getTString("lockuser.msg.success"));
                    return retVal;
                }
                // If no listed user existed, 50 is kept and control goes on to the -f check.
                if (!flag) {
                    retVal = 50;
                }
            }
            // Check for file name option
            if (options.argumentGiven("f") == true) {
                options.argumentValue("f");
                // User names come from the file contents passed in fileBuffers
                List<String> userNamesList = UserCommonUtils.getUserNames(fileBuffers);

                // An empty file prints a notice but is not an error: the loop does nothing, flag
                // stays false, and the check after the loop leaves retVal at 0, so the result is 0
                // or 29 from the locale check.
                if (userNamesList.isEmpty()) {
                    stdout.write(userbundleResources.getTString("msg.file.empty"));
                }
                for (int i = 0; i < userNamesList.size(); i++) {
                    String userName = userNamesList.get(i);
                    if (LOGGER.isLoggable(Level.FINEST)) {
                        LOGGER.finest("User is locking " + userName);
                    }

                    // Same per-user rule as the -u loop: a missing user is reported and skipped.
                    if(authorizationService.getUserInfo(userName) == null )
                    {
                        stdout.write(userbundleResources.getTString(
                                "exec.err.UserNameNotFound", new String[] { userName }));
                        continue;
                    } else if("LDAP:VMM".equals(type)) {
                        stdout.write(userbundleResources.getTString("msg.lock.user.unsupport.ldap"));
                    }else {
                        flag = true;
                        service.lockUser(userName);
                    }
                }

                // The exit record is written before the final result is settled, so it can show 0
                // when 50 is then returned.
                if (LOGGER.isLoggable(Level.FINER)) {
                    LOGGER.exiting(CLASS_NAME, "defaultProcess", retVal);
                }

                if (flag && retVal == 0) {
                    stdout.write(userbundleResources.getTString("lockuser.msg.success"));
                    return retVal;
                }
                // 50 is set only when the file named users but none of them existed. For example,
                // a file listing two unknown users reports both and returns 50.
                if (!flag && !userNamesList.isEmpty()) {
                    retVal = 50;
                }
            }
        } catch (CLIInvalidArgumentException e) {

            stdout.write(commonResources.getTString("usage.err.InvalidCmdOpt",
                    new String[] { e.getInvalidArg().toString() }));

            if (LOGGER.isLoggable(Level.FINER)) {
                LOGGER.exiting(CLASS_NAME, "defaultProcess", 1);
            }

            return 1;
        } catch (CLINoValueGivenToOptionException e) {

            stdout.write(commonResources.getTString("usage.err.NoValueGivenToOption",
                    new String[] { e.getInvalidArg().toString() }));

            if (LOGGER.isLoggable(Level.FINER)) {
                LOGGER.exiting(CLASS_NAME, "defaultProcess", 1);
            }

            return 1;

        } catch (CLIOptionNotSpecifiedInArgvException e) {

            // This parser exception is reported as a general failure with code 121, and its exit
            // record is written without the level guard.
            stdout.write(commonResources.getTString("exec.err.GenFailure"));

            LOGGER.exiting(CLASS_NAME, "defaultProcess", 121);

            return 121;

        } catch (CLIOptionNotInUsageException e) {

            stdout.write(commonResources.getTString("exec.err.GenFailure"));

            LOGGER.exiting(CLASS_NAME, "defaultProcess", 122);

            return 122;

        }
        catch (UserManagementServiceException e) {

            // The localized message picks the stream: the exact text USER_LOCK_FAILURE_OS goes to
            // stdout, any other non-null text goes to stderr, and a null message prints nothing.
            // The result is 1 in each case.
            String msg = e.getLocalizedMessage();

            if ("USER_LOCK_FAILURE_OS".equals(msg))
                stdout.write(msg);

            else if (msg != null)
                stderr.write(msg);
            retVal = 1;

        }

        // The locale check runs only for results that reach this point still 0, such as an empty
        // file; early success returns and nonzero codes skip it.
        if (retVal == 0) {

            if (!commonResources.isLocaleValid()) {
                retVal = 29;
            }

        }

        return retVal;
    }

    /**
     * Builds the --help text by appending bundle entries in man-page order. The header and
     * description take the full product name, the -h, --help and verbose entries come from the
     * common bundle, and the lockuser option detail and trailer come from the command's own
     * bundle.
     */
    public static String lockuserManPage(Locale locale, ResourceBundleLoader commonResources,
            ResourceBundleLoader userbundleResources) {

        String dirStdName = BaseOEMProductInfo.getFullProductName(locale);
        // The buffer starts with the header and each append adds the next section, so moving an
        // append moves that section in the output.
        StringBuffer sb = new StringBuffer(userbundleResources.getTString(
                "manpage.lockuser.header.main", new String[] { dirStdName }));
        sb.append(userbundleResources.getTString("manpage.lockuser.header.synopsis"));

        sb.append(userbundleResources.getTString("manpage.lockuser.header.description",
                new String[] { dirStdName }));

        sb.append(commonResources.getTString("manpage.option.h"));
        sb.append(commonResources.getTString("manpage.option.help"));
        sb.append(userbundleResources.getTString("manpage.lockuser.option.detail"));
        sb.append(commonResources.getTString("manpage.option.verbose"));

        sb.append(userbundleResources.getTString("manpage.lockuser.trailer"));
        return sb.toString();
    }

}
