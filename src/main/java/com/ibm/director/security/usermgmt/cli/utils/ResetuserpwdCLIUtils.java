/*
 * Implements the pre-process, process and post-process steps of a command that resets one user's
 * password and prints the new one. defaultPreProcess parses the arguments against DEFAULT_OPTIONS
 * and handles -h/-?, --help (the manual page from resetuserpwdManPage) or a missing -u.
 * defaultProcess parses the arguments again, confirms that the user exists through the
 * authorization service and asks the user management service for a new password. It prints that
 * password, then a completion or failure line. Each step builds its own parser and resource
 * bundles, so the only thing linking them is the caller's option list.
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
import com.ibm.usmi.kernel.cli.ResourceBundleLoader;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

@Copyright(
"\n\nLicensed Materials - Property of Example Vendor\n\n" +
"(C) Copyright Example Vendor 2011 All Rights Reserved.\n\n" +
"US Government Users Restricted Rights - Use, duplication or\n" +
"disclosure restricted by GSA ADP Schedule Contract with\n" +
"Example Vendor.\n\n\n"
)
public class ResetuserpwdCLIUtils {

   private final static String CLASS_NAME = ResetuserpwdCLIUtils.class.getName();
   private final static String PACKAGE_NAME = ResetuserpwdCLIUtils.class.getPackage().getName();
   private static final Logger LOGGER = Logger.getLogger(PACKAGE_NAME);

   /**
    * The single source of option specs, used both for parsing and by getDefaultOptions.
    * getDefaultOptions returns a fixed-size list view over this array.
    */
   private static final String [] DEFAULT_OPTIONS = {
        "u|username=",
        "h|?",
        "help",
        "v|verbose"
    };

    public static List<String> getDefaultOptions(){
        return Arrays.asList(DEFAULT_OPTIONS);
    }


    public static int defaultPreProcess(Locale locale, List<String> option, String[] fileBuffers, PrintWriter stdout,
    		PrintWriter stderr, Reader stdin){

        final String METHOD_NAME = "defaultPreProcess";
        if(LOGGER.isLoggable(Level.FINER)){ LOGGER.entering(CLASS_NAME, "defaultPreProcess"); }

        int retVal = 0;
        CLIGetOpts options = new CLIGetOpts(DEFAULT_OPTIONS);

        ResourceBundleLoader commonResources = UserCommonUtils.getCommonResources(locale, stderr);
        ResourceBundleLoader userbundleResources = UserCommonUtils.getUserResources(locale, stderr);

        //In case, -h or --help flag is passed to system, display the usage and exit
        try {
            String[] user_input_list = option.toArray(new String[option.size()]);
            user_input_list = options.parseCommandLine(user_input_list);
            // Asking for short usage and the manual page together is rejected with 121 before
            // either text is printed.
            if(options.argumentGiven("h|?") && options.argumentGiven("help")){
                stderr.write(userbundleResources.getTString("msg.h.help.fail"));
                return 121;
            }
            else if(options.argumentGiven("h") || options.argumentGiven("?")){
                // After the usage text is printed, the locale check below turns a 0 result into 29
                // when the common bundle reports that its locale is not valid.
                stdout.write(userbundleResources.getTString("usage.display.resetuserpwd"));

                if(retVal == 0 && (commonResources.isLocaleValid() == false)) {
                    retVal = 29;
                }

                LOGGER.exiting(CLASS_NAME, "defaultPreProcess", retVal);
                return retVal;
            }
            else if (options.argumentGiven("help")){
                // The manual page needs the locale as well as the bundles, because it inserts the
                // full product name for that locale.
                stdout.write(resetuserpwdManPage(locale, commonResources, userbundleResources));

                if(retVal == 0 && (commonResources.isLocaleValid() == false)) {
                    retVal = 29;
                }
                LOGGER.exiting(CLASS_NAME, "defaultPreProcess", retVal);
                return retVal;
            }
            else if (options.argumentGiven("u")) {
                // The only success path that prints nothing: a -u value is present and no help
                // option was given. Whether the user exists is checked later, in defaultProcess.
                return retVal;
            }
            else {
                stdout.write(userbundleResources.getTString("usage.err.NoUserName"));
                LOGGER.exiting(CLASS_NAME, "defaultPreProcess", 1);
                return 1;
            }
                    }
        catch(CLIOptionNotInUsageException e) {
            stderr.write(commonResources.getTString("exec.err.GenFailure"));
            if (LOGGER.isLoggable(Level.FINER)) {
                LOGGER.exiting(CLASS_NAME, "defaultPreProcess", 122);
            }
            return 122;
                    }
        catch (CLIInvalidArgumentException e) {
            // An invalid argument equal to "e" gets a message naming -h as the only allowed flag.
            // Any other invalid argument is echoed back inside the generic invalid-option message.
            if (e.getInvalidArg().toString().equals("e"))
                {
                String[] fields = new String[1];
                fields[0] = "-h";
                stderr.write(commonResources.getTString("usage.err.OnlyThisFlag", fields));
                }
            else
                {
                stderr.write(commonResources.getTString("usage.err.InvalidCmdOpt",
                    new String[] { e.getInvalidArg().toString() }));

                }

            if(LOGGER.isLoggable(Level.FINER))
                    {LOGGER.exiting(CLASS_NAME, "defaultPreProcess", 1); }
            return 1;

                }
        catch (CLINoValueGivenToOptionException e) {
            stderr.write(commonResources.getTString("usage.err.NoValueGivenToOption",
                new String[] { e.getInvalidArg().toString()}));
            if(LOGGER.isLoggable(Level.FINER))
                    {LOGGER.exiting(CLASS_NAME, "defaultPreProcess", 1); }
            return 1;
                }

            }

    /**
     * Re-parses the options and, when -u is present, resets that user's password. Returns 0 after
     * printing the new password and a completion line. Returns 121 for an unknown user or a
     * missing option value, with no summary line. Returns 1 when the reset yields null or the
     * service throws, and in that case the failure line is printed.
     */
    public static int defaultProcess(Locale locale, List<String> option, String[]
         fileBuffers, PrintWriter stdout, PrintWriter stderr, Reader stdin)
         throws CLIOptionNotSpecifiedInArgvException,
                CLIOptionNotInUsageException, IOException {

        // testFlag records that a -u value was handled, so the completion line at the end appears
        // only when a reset actually ran. username stays null otherwise.
        boolean testFlag = false;
        String username = null;
        boolean verboseFlag = false;

        final String METHOD_NAME = "defaultProcess";
        if(LOGGER.isLoggable(Level.FINER)){ LOGGER.entering(CLASS_NAME, "defaultProcess"); }

        int retVal = 0;
        CLIGetOpts options = new CLIGetOpts(DEFAULT_OPTIONS);
        ResourceBundleLoader commonResources = UserCommonUtils.getCommonResources(locale, stderr);
        ResourceBundleLoader userbundleResources = UserCommonUtils.getUserResources(locale, stderr);

        //Get Authorization Service
        IAuthorizationService authorizationService = Activator.getLWIAuthorizationService();

        try {
            //Get the user
            String[] user_input_list = option.toArray(new String[option.size()]);
            user_input_list = options.parseCommandLine(user_input_list);

            if (options.argumentGiven("v"))  verboseFlag = true;

            if(options.argumentGiven("u")) {
                testFlag = true;
                username = options.argumentValue("u");
                UserManagementServiceRegistry registry = UserManagementServiceRegistry.getInstance();
                IUserManagementService service = registry.getUserManagementService();

                //Lookup the user for valid username
                if(authorizationService.getUserInfo(username) == null){
                    stdout.write(userbundleResources.getTString("exec.err.UserNameNotFound", new String[]{ username }));
                    return 121;
                }

                // resetPassword returns the new password as characters, printed as "<display text>
                // name: password". A null result is treated as failure: retVal becomes 1, which
                // selects the failed message below.
                char[] passwdChar = service.resetPassword(username);
                if (passwdChar != null) {
                    stdout.write(userbundleResources.getTString("reseruserpwd.passwd.display") + " " +
                        username + ": " + new String(passwdChar) + "\n");
                }
                else {
                    retVal = 1;
                }
            }
        }
        catch (CLIOptionNotSpecifiedInArgvException e) {

            // Reported as a general failure and returned as 121 before the summary lines are
            // written.
            stderr.write(commonResources.getTString("exec.err.GenFailure"));
            LOGGER.exiting(CLASS_NAME, "defaultProcess", 121);
            return 121;


        }

        catch (com.ibm.usmi.kernel.cli.CLIInvalidArgumentException e) {
            stderr.write(commonResources.getTString("usage.err.InvalidCmdOpt",
                new String[] { e.getInvalidArg().toString()}));
            LOGGER.exiting(CLASS_NAME, "defaultProcess", 1);
            return 1;
        }

        catch (com.ibm.usmi.kernel.cli.CLINoValueGivenToOptionException e) {
            stderr.write(commonResources.getTString("usage.err.NoValueGivenToOption",
                new String[] { e.getInvalidArg().toString()}));
            LOGGER.exiting(CLASS_NAME, "defaultProcess", 1);
            return 1;
        }
        catch (UserManagementServiceException e) {
            String msg = e.getLocalizedMessage();
            // Only a message equal to USER_CHPWD_FAILURE is echoed to stderr. Every service error
            // still sets retVal to 1 and falls through, so the failed line is printed.
            if (msg.equals("USER_CHPWD_FAILURE")) {
                stderr.write(msg);
            }
            retVal = 1;
        }

        if(LOGGER.isLoggable(Level.FINER)){ LOGGER.exiting(
                CLASS_NAME, "defaultProcess", retVal); }

        // With retVal 0, the completion line appears only if -u was processed. Any nonzero retVal
        // that reaches this point, from a null password or a service error, prints the failed line
        // instead.
        if (retVal == 0) {
            if (testFlag) {
                stdout.write(username +"  " + userbundleResources.getTString("msg.resetuserpwd.complete"));
            }
        }
        else {
            stdout.write(userbundleResources.getTString("msg.resetuserpwd.failed"));
        }

        return retVal;
    }

    /**
     * No post-processing is needed. The method always returns 0 and only logs entry when FINER
     * logging is on.
     */
    public static int defaultPostProcess(Locale locale, List<String> option,
          String[] fileBuffers, PrintWriter stdout, PrintWriter stderr,
          Reader stdin) {

        if(LOGGER.isLoggable(Level.FINER))
        { LOGGER.entering(CLASS_NAME, "defaultPostProcess"); }

        return 0;

    }

    /**
     * Looks up the full product name for the locale once and substitutes it into the header,
     * description and trailer. The option texts for -?, -h and --help come right after the header,
     * before the synopsis. Sections are appended with no separators between them.
     */
    public static String resetuserpwdManPage(Locale locale,
                                                ResourceBundleLoader commonResources,
                                                ResourceBundleLoader userbundleResources)
    {
        String dirStdName = BaseOEMProductInfo.getFullProductName(locale);
        StringBuffer sb = new StringBuffer(userbundleResources.getTString("manpage.resetuserpwd.header.main", new String[] {dirStdName}));
        sb.append(commonResources.getTString("manpage.option.?"));
        sb.append(commonResources.getTString("manpage.option.h"));
        sb.append(commonResources.getTString("manpage.option.help"));

        sb.append(userbundleResources.getTString("manpage.resetuserpwd.header.synopsis"));
        sb.append(userbundleResources.getTString("manpage.resetuserpwd.header.description", new String[] {dirStdName}));

        sb.append(userbundleResources.getTString("manpage.resetuserpwd.trailer", new String[] {dirStdName}));
        return sb.toString();
    }

}
