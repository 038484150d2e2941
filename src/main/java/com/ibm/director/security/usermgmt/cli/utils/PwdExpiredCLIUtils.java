/*
 * Implements the pre-process, process and post-process steps of a command that reports whether
 * listed users' passwords have expired. defaultPreProcess parses the caller's argument list
 * against DEFAULT_OPTIONS and does one of three things: it prints short usage, prints the manual
 * page built by pwdexpiredManPage, or rejects the call. It returns 0 without writing anything only
 * when -u is present and no help option was asked for. defaultProcess parses the same list again,
 * checks each named user through the authorization service and prints the expiry state from the
 * user management service. Each step builds its own parser and resource bundles, so the only thing
 * linking them is the option list the caller passes in.
 */
package com.ibm.director.security.usermgmt.cli.utils;

import com.ibm.director.security.Activator;
import com.ibm.director.security.usermgmt.services.IUserManagementService;
import com.ibm.director.security.usermgmt.services.UserManagementServiceException;
import com.ibm.director.security.usermgmt.services.UserManagementServiceRegistry;
import com.ibm.lwi.security.interfaces.IAuthorizationService;
import com.ibm.sysmgmt.utils.Copyright;
import com.ibm.usmi.kernel.cli.CLIGetOpts;
import com.ibm.usmi.kernel.cli.CLIInvalidArgumentException;
import com.ibm.usmi.kernel.cli.CLINoValueGivenToOptionException;
import com.ibm.usmi.kernel.cli.CLIOptionNotInUsageException;
import com.ibm.usmi.kernel.cli.CLIOptionNotSpecifiedInArgvException;
import com.ibm.usmi.kernel.cli.CommonUtilities;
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
"(C) Copyright Example Vendor 2012 All Rights Reserved.\n\n" +
"US Government Users Restricted Rights - Use, duplication or\n" +
"disclosure restricted by GSA ADP Schedule Contract with\n" +
"Example Vendor.\n\n\n"
)
public class PwdExpiredCLIUtils {
    private final static String CLASS_NAME = PwdExpiredCLIUtils.class.getName();
    private final static String PACKAGE_NAME = PwdExpiredCLIUtils.class.getPackage().getName();
    private static final Logger LOGGER = Logger.getLogger(PACKAGE_NAME);

    /**
     * Option specs used by every CLIGetOpts in this class. getDefaultOptions returns a fixed-size
     * list view over this same array rather than a copy.
     */
    private static final String [] DEFAULT_OPTIONS = {
        "h|?", "help","v|verbose", "u|user=","r|registry="
    };

     //Return Codes
    private static final int  RC_USER_NOTFOUND = 50;

    /**
    * Method to get Default options of the directory cli tool
    * @return List
    */
    public static List<String> getDefaultOptions(){
        if(LOGGER.isLoggable(Level.FINER)){ LOGGER.entering(CLASS_NAME, "getDefaultOptions"); }
        return Arrays.asList(DEFAULT_OPTIONS);
    }

    /**
     * Method to preprocess the input args
    */
    public static int defaultPreProcess(Locale locale, List<String> option, String[] fileBuffers, PrintWriter stdout,
    		PrintWriter stderr, Reader stdin){

        final String METHOD_NAME = "defaultPreProcess";
        if(LOGGER.isLoggable(Level.FINER)){ LOGGER.entering(CLASS_NAME, "defaultPreProcess"); }

        int retVal = 0;
        // A fresh parser is built on each call. parseCommandLine must run before argumentGiven is
        // queried, because the branches below depend on what it found.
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

                LOGGER.exiting(CLASS_NAME, "defaultPreProcess", retVal);
                // getWrongOptionsError checks the parsed options. A result of 1 ends the call with
                // that error; any other result goes on to print the usage text.
                retVal = CommonUtilities.getWrongOptionsError(options, commonResources, stderr);
                if (retVal == 1) {
                    if(LOGGER.isLoggable(Level.FINEST)){ LOGGER.exiting(CLASS_NAME, "defaultPreProcess", 1); }
                    return 1;
                }
                else {
                    // Retreive the display message associated with -h option and display it.
                    stdout.write( userbundleResources.getTString("usage.display.pwdexpired"));

                    // The usage text has already been written, but a 0 result is turned into 29
                    // when the common bundle reports that its locale is not valid, so the caller
                    // still gets a nonzero code.
                    if(retVal == 0 && (commonResources.isLocaleValid() == false)) {
                        retVal = 29;
                    }

                    if(LOGGER.isLoggable(Level.FINER)){ LOGGER.exiting(CLASS_NAME, "defaultPreProcess", retVal); }
                    return retVal;
                }
            }
            else if (options.argumentGiven("help")){
                // The full manual page goes to stdout, followed by the same locale check as the -h
                // branch.
                stdout.write(pwdexpiredManPage(commonResources, userbundleResources));

                if(retVal == 0 && (commonResources.isLocaleValid() == false)) {
                    retVal = 29;
                }

                LOGGER.exiting(CLASS_NAME, "defaultPreProcess", retVal);
                return retVal;
            }
            else if (options.argumentGiven("u")) {
               // The only success path that prints nothing: a -u value is present and no help
               // option was given. The user names themselves are checked later, in defaultProcess.
               return retVal;
            }
            else {
                // With neither -u nor a help option there is nothing to act on. This message is
                // written to stdout and the call returns 1.
                stdout.write(userbundleResources.getTString("usage.err.NoUserName"));
                LOGGER.exiting(CLASS_NAME, "defaultPreProcess", 1);
                return 1;
            }
        }
        catch(CLIOptionNotInUsageException e) {
            stderr.write(commonResources.getTString("exec.err.GenFailure"));
            if(LOGGER.isLoggable(Level.FINER)){ LOGGER.exiting(CLASS_NAME, "defaultPreProcess", 122); }
            return 122;
        }
        catch (CLIInvalidArgumentException e) {
            // An invalid argument equal to "e" gets a message naming -h as the only allowed flag.
            // Any other invalid argument is echoed back inside the generic invalid-option message.
            if(e.getInvalidArg().toString().equals("e")) {
                String[] fields = new String[1];
                fields[0] = "-h";
                stderr.write(commonResources.getTString("usage.err.OnlyThisFlag", fields));
            }
            else {
                stderr.write(commonResources.getTString("usage.err.InvalidCmdOpt",
                    new String[] { e.getInvalidArg().toString() }));
            }


            if(LOGGER.isLoggable(Level.FINER)) {
                LOGGER.exiting(CLASS_NAME, "defaultPreProcess", 1);
            }
            return 1;

        }
        catch (CLINoValueGivenToOptionException e) {
            stderr.write(commonResources.getTString("usage.err.NoValueGivenToOption",
                new String[] { e.getInvalidArg().toString()}));
            if(LOGGER.isLoggable(Level.FINER)) {
                LOGGER.exiting(CLASS_NAME, "defaultPreProcess", 1);
            }
            return 1;
        }

  }

  /**
   * Parses the option list again and acts only when -u is present. The optional -r value must
   * match the user management service type; each user is then looked up and one status line per
   * user is printed. Returns 0 on success, RC_USER_NOTFOUND at the first unknown user, and 1 on a
   * service or parse error. If -r does not match the service type, nothing after the check runs
   * and 0 is returned.
   */
  public static int defaultProcess(Locale locale, List<String> option, String[]
         fileBuffers, PrintWriter stdout, PrintWriter stderr, Reader stdin)
         throws CLIOptionNotSpecifiedInArgvException,
                CLIOptionNotInUsageException, IOException {


        final String METHOD_NAME = "defaultProcess";
        if(LOGGER.isLoggable(Level.FINER)){ LOGGER.entering(CLASS_NAME, "defaultProcess"); }

        int retVal = 0;
        boolean verboseFlag = false;
        CLIGetOpts options = new CLIGetOpts(DEFAULT_OPTIONS);
        ResourceBundleLoader commonResources = UserCommonUtils.getCommonResources(locale, stderr);
        ResourceBundleLoader userbundleResources = UserCommonUtils.getUserResources(locale, stderr);

        //Get Authorization Service
        IAuthorizationService authorizationService = Activator.getLWIAuthorizationService();

        try {
            //Get the user name and registy if specified by user
            String[] user_input_list = option.toArray(new String[option.size()]);
            user_input_list = options.parseCommandLine(user_input_list);
            String registry = null;

            if (options.argumentGiven("v"))  verboseFlag = true;
            if(options.argumentGiven("r")) {
                registry = options.argumentValue("r");
            }

            if (options.argumentGiven("u")) {

                //User Registry check.
                UserManagementServiceRegistry serviceRegistry = UserManagementServiceRegistry.getInstance();
                IUserManagementService userService = serviceRegistry.getUserManagementService();


                //Valid Registry and Add Registry is the same
                if (registry == null || userService.getType().contains(registry)) {

                    String value = options.argumentValue("u");
                    // parseDelimitedList splits the single -u value into individual names. The
                    // status header is written once, before the per-user lines.
                    String[] users = CommonUtilities.parseDelimitedList(value);
                    stdout.write(userbundleResources.getTString("msg.pwdexpired.status"));

                    for (String usr : users) {
                        //Lookup the user for valid username
                        if(authorizationService.getUserInfo(usr) == null){
                            stdout.write(userbundleResources.getTString("exec.err.UserNameNotFound", new String[]{ usr }));
                            return RC_USER_NOTFOUND;
                        }

                        // Each line is the name, " = " and the boolean from isPasswordExpired, for
                        // example "user1 = true".
                        stdout.write(usr + " = " + userService.isPasswordExpired(usr) +"\n");
                    }
                }

            }
        }
        catch (UserManagementServiceException e) {
            // The service's localized message is written unchanged. retVal becomes 1 and control
            // falls through to the normal exit log instead of returning early.
            String msg = e.getLocalizedMessage();
            stderr.write(msg);
            retVal = 1;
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


        if(LOGGER.isLoggable(Level.FINEST)) {
            LOGGER.exiting(CLASS_NAME, "defaultProcess", retVal);
        }

        return retVal;
    }

    /**
     * No post-processing is needed. The method always returns 0 and only logs entry when FINER
     * logging is on.
     */
    public static int defaultPostProcess(Locale locale, List<String> option,
        String[] fileBuffers, PrintWriter stdout, PrintWriter stderr, Reader stdin) {

        if(LOGGER.isLoggable(Level.FINER)){
            LOGGER.entering(CLASS_NAME, "defaultPostProcess");
        }
        return 0;
    }

    /**
     * Builds the manual page in a fixed order: header, synopsis, description, then the -h, --help,
     * command-specific detail and verbose option texts, then the trailer. Sections are appended
     * with no separator between them, so any line breaks must come from the bundle texts.
     */
    public static String pwdexpiredManPage(ResourceBundleLoader commonResources, ResourceBundleLoader userbundleResources) {

        StringBuffer sb = new StringBuffer(userbundleResources.getTString("manpage.pwdexpired.header.main"));

        sb.append(userbundleResources.getTString("manpage.pwdexpired.header.synopsis"));
        sb.append(userbundleResources.getTString("manpage.pwdexpired.header.description"));

        //Option Section
        sb.append(commonResources.getTString("manpage.option.h"));
        sb.append(commonResources.getTString("manpage.option.help"));
        sb.append(userbundleResources.getTString("manpage.pwdexpired.option.detail"));
        sb.append(commonResources.getTString("manpage.option.verbose"));
        sb.append(userbundleResources.getTString("manpage.pwdexpired.trailer"));
        return sb.toString();
    }

}
