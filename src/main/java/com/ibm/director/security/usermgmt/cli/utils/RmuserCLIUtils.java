package com.ibm.director.security.usermgmt.cli.utils;

import com.ibm.director.security.Activator;
import com.ibm.director.security.usermgmt.impl.NewUSMSUser;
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

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

@Copyright("\n\nLicensed Materials - Property of Examplesoft\n\n(C) Copyright Examplesoft 2011, 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExamplesoft.\n\n\n")

/**
 * The <code>RmuserCLIUtils</code> class is a utility class that holds
 * user-defined processing routines and other static objects/methods needed by
 * the UserMgmt CLI module's Rmuser class.
 */
public class RmuserCLIUtils
{
    private static final String CLASS_NAME = RmuserCLIUtils.class.getName();
    
    private static final String PACKAGE_NAME =
        RmuserCLIUtils.class.getPackage().getName();
    
    /**
     * One logger serves the whole package, so the entering and exiting records from both utilities
     * share it, and CLASS_NAME tells them apart.
     */
    private static final Logger LOGGER = Logger.getLogger(PACKAGE_NAME);

    /**
     * Class options string.
     */
    private static final String[] DEFAULT_OPTIONS =
    {
        "u|username=", "F|force", "h|?", "help", "v|verbose",
    };

    /**
     * Returns a fixed-size list of default options for this component.
     * For this class, that is the options supplied in the DEFAULT_OPTIONS
     * array.
     *
     * @return This component's list of default options.
     */
    public static List<String> getDefaultOptions()
    {
        // Return the defaults as a fixed-size list backed by the array.

        return Arrays.asList(DEFAULT_OPTIONS);
    }

    /*
     * Reads and parses its command-line options, displays its usage message or
     * its manual page if called for.
     *
     * @param locale      The Locale object to use in performing I18N.
     *
     * @param option      The command line options.
     *
     * @param fileBuffers A string containing information from the file
     * specified on the command line by the option '-f'.
     *
     * @param stdout      A <code>PrintWriter</code> for command output.
     *
     * @param stderr      A <code>PrintWriter</code> for error output.
     *
     * @param stdin       A <code>Reader</code> for user's input from
     * keyboard at real time.
     *
     * @return An <code>int</code> value indicating whether preprocessing
     * ended abnormally.
     */
    public static int defaultPreProcess(Locale locale, List<String> option,
        String[] fileBuffers, PrintWriter stdout, PrintWriter stderr,
        Reader stdin)
    {
        // Exit codes: 0 when none of the usage, help or error cases applied, 121 for -h together
        // with --help, 29 when usage or the manual page was written under an invalid locale, 1 for
        // a missing -u or a bad argument, and 122 for an option outside the usage.
        final String METHOD_NAME = "defaultPreProcess";

        if ( LOGGER.isLoggable(Level.FINER) )
            LOGGER.entering(CLASS_NAME, METHOD_NAME);

        // Return value
        int retVal = 0;

        // Command-line arguments parser
        CLIGetOpts options = new CLIGetOpts(DEFAULT_OPTIONS);

        // Resource bundles
        ResourceBundleLoader commonResources =
                UserCommonUtils.getCommonResources(locale, stderr);
        ResourceBundleLoader userbundleResources =
                UserCommonUtils.getUserResources(locale, stderr);
        String[] user_input_list = null;
        try
        {
            // Parses the argument list.
            user_input_list = option.toArray(new String[option.size()]);
            user_input_list = options.parseCommandLine(user_input_list);
            // Asking for both short and long help is rejected before either text is printed.
            if (options.argumentGiven("h|?")&& options.argumentGiven("help"))
            {
                stderr.write(userbundleResources
                            .getTString("msg.h.help.fail"));
                return 121;
            }
            if ((options.argumentGiven("h"))|| (options.argumentGiven("?")))
            {
                
                stdout.write(userbundleResources.getTString(
                    "usage.display.rmuser"));
                // retVal is still 0 here, so this only turns an invalid locale into 29 after the
                // usage text has already been written.
                if ( retVal == 0 &&
                    ! commonResources.isLocaleValid() )
                {
                    retVal = 29;
                }

                if ( LOGGER.isLoggable(Level.FINER) )
                    LOGGER.exiting(CLASS_NAME, METHOD_NAME,
                                   Integer.valueOf(retVal));

                return retVal;
            }
            else if (options.argumentGiven("help"))
            {
                stdout.write( rmuserManPage(locale,userbundleResources) );

                if ( retVal == 0 &&
                    ! commonResources.isLocaleValid() )
                {
                    retVal = 29;
                }

                if ( LOGGER.isLoggable(Level.FINER) )
                    LOGGER.exiting(CLASS_NAME, METHOD_NAME,
                                   Integer.valueOf(retVal));

                return retVal;

            }
            // Option u/username must be supplied. If not, print error
            // message and exit.
            else if ( ! options.argumentGiven("u") )
            {
                    // Only -u is required. -F is optional and selects the path without a prompt in
                    // defaultProcess.
                    stdout.write(userbundleResources
                            .getTString("usage.err.NoUserName"));
                    LOGGER.exiting(CLASS_NAME, 
                       METHOD_NAME,Integer.valueOf(1));

                    return 1;
            }
            else
            {        
                return retVal;
            }

        }
        catch (CLIOptionNotInUsageException e)
        {
            stderr.write(commonResources
                .getTString("exec.err.GenFailure"));

            if ( LOGGER.isLoggable(Level.FINER) )
                LOGGER.exiting(CLASS_NAME, METHOD_NAME,
                               Integer.valueOf(122));

            return 122;
        }
        catch (CLIInvalidArgumentException e)
        {
            // An invalid argument reported as e gets the message naming -h as the only allowed
            // flag. Any other gets the generic invalid-option message with the argument filled in.
            if (e.getInvalidArg().toString().equals("e"))
            {
                stderr.write(commonResources.getTString("usage.err.OnlyThisFlag", new String[]{"-h"}));
            }
            else
            {
                stderr.write(commonResources.getTString("usage.err.InvalidCmdOpt",
                                        new String[]{e.getInvalidArg().toString()}));
            }

            if ( LOGGER.isLoggable(Level.FINER) )
                LOGGER.exiting(CLASS_NAME, METHOD_NAME,
                               Integer.valueOf(1));

            return 1;
        }
        catch (CLINoValueGivenToOptionException e)
        {
            stderr.write(commonResources.getTString(
                        "usage.err.NoValueGivenToOption",
                        new String[]{e.getInvalidArg().toString()}));

            if ( LOGGER.isLoggable(Level.FINER) )
                LOGGER.exiting(CLASS_NAME, METHOD_NAME,
                               Integer.valueOf(1));

            return 1;
        }
    }

    /*
     * Deletes the specified users.
     *
     * @param locale      The Locale object to use in performing I18N.
     *
     * @param option      A list of command-line options.
     *
     * @param fileBuffers A string containing information from the file
     * specified on the command line by the option '-f'.
     *
     * @param stdout      A <code>PrintWriter</code> for command output.
     *
     * @param stderr      A <code>PrintWriter</code> for error output.
     *
     * @param stdin       A <code>Reader</code> for user's input from
     * keyboard at real time.
     *
     * @throws CLIOptionNotSpecifiedInArgvException
     *
     * @throws CLIOptionNotInUsageException
     *
     * @throws IOException
     *
     * @return retVal     An <code>int</code> value corresponding to a
     * failure during execution, or zero for success.
     */

    public static int defaultProcess(Locale locale, List<String> option,
        String[] fileBuffers, PrintWriter stdout, PrintWriter stderr,
        Reader stdin) throws CLIOptionNotSpecifiedInArgvException,
        CLIOptionNotInUsageException, IOException
    {
        // Exit codes: 0 when done, 1 when nothing was deleted or the service failed, 26 when the
        // prompt is answered N or with anything else, 50 when a prompted run meets an unknown
        // name, and 71 when the service reports the OS deletion failure text.
        final String METHOD_NAME = "defaultProcess";

        if ( LOGGER.isLoggable(Level.FINER) )
            LOGGER.entering(CLASS_NAME, METHOD_NAME);

        int retVal = 0;
        CLIGetOpts options = new CLIGetOpts(DEFAULT_OPTIONS);
        String[] user_input_list = null;
        // Resource bundle loaders.
        ResourceBundleLoader commonResources =
                UserCommonUtils.getCommonResources(locale, stderr);
        ResourceBundleLoader userbundleResources =
                UserCommonUtils.getUserResources(locale, stderr);
        String username = null;
        String[] user_list = null;
        boolean testFlag = false;
        boolean verboseFlag = false;
        try
        {
            // Parses the argument list.
            user_input_list = option.toArray(new String[option.size()]);
            user_input_list = options.parseCommandLine(user_input_list);
            if (options.argumentGiven("v"))
            {
                verboseFlag = true;
            }
            
            // Without -u nothing is deleted and 0 is returned without the completion message.
            // testFlag records that -u was seen, so the completion message is printed only for a
            // real run.
            if (options.argumentGiven("u"))
            {
                
                testFlag = true;
                username = options.argumentValue("u");
                // Obtain the list of user names.
                user_list = CommonUtilities.parseDelimitedList(username);

                        UserManagementServiceRegistry registry = UserManagementServiceRegistry
                                .getInstance();
                        IUserManagementService service = registry
                                .getUserManagementService();
                        IAuthorizationService authorizationService = Activator
                                .getLWIAuthorizationService();
                        new NewUSMSUser();
                        
                        String user=null;
                        // Stays true until at least one name reaches deleteUser. If it is still
                        // true after the loop, the method returns 1 without the failed message and
                        // without the exit log record.
                        boolean invUsr = true;

                            // -F skips the confirmation prompt. Names are handled in list order.
                            // Default users or groups and unknown names are reported and skipped,
                            // so one bad name does not stop the rest.
                            if(options.argumentGiven("F"))
                               {

                                for (int i = 0; i < user_list.length; i++) {
                                    
                                    if (UserCommonUtils
                                            .checkDefaultUserOrGroup(user_list[i])) {
                                        stdout.write(userbundleResources .getTString("exec.err.UserIsNotAuthorized"));
                                    } else {
                                        
                            if (authorizationService
                                                    .getUserInfo(user_list[i]) == null) {
                                                stdout.write(userbundleResources
                                                        .getTString("exec.err.UserNameNotFound",
                                                                new String[] { user_list[i] }));
                       }
                                              else {
                                            invUsr = false;
                                                // Each name goes to deleteUser alone, so a
                                                // UserManagementServiceException ends the loop with
                                                // the earlier names already deleted.
                                                String[] users = new String[1];
                                        users[0] = user_list[i];
                                            service.deleteUser(users);
                                                
                    }
                                        
                                        
                        
                    }
                }
                   }
                        else 
                        {    
                            // Without -F, one answer confirms the whole list.
                            stdout.print(userbundleResources.getTString
                             ("msg.prompt.force"));
                             stdout.flush();
                             BufferedReader in = new BufferedReader(stdin);
                             String force = in.readLine();
                            // Only Y or N, in either case, are accepted. Any other answer gets the
                            // invalid-option message and 26, like N, and nothing is deleted.
                            if (force.equalsIgnoreCase("Y"))
                            {
                                for ( int i=0;i<user_list.length; i++)
                                {          
                                    // if the user name is of default user or group display the error message
                                    if (UserCommonUtils
                                            .checkDefaultUserOrGroup(user_list[i])) {
                                        stdout.write(userbundleResources.getTString("exec.err.UserIsNotAuthorized"));
                                    } else {
                                        
                                        if (authorizationService
                                                .getUserInfo(user_list[i]) == null)
                                            
                                        {
                                            stdout.write(userbundleResources.getTString("exec.err.UserNameNotFound",
                                                    new String[] { user_list[i] }));
                                            // Unlike the -F path, an unknown name ends the run
                                            // with 50. Names before it in the list stay deleted,
                                            // and later ones are not tried.
                                            return 50;
                                        } else {
                                            invUsr=false;
                                            String[] users = new String[1];
                                            users[0] = user_list[i];
                                            service.deleteUser(users);
                                        }
                                    }
                                }
                            }
                            else if(force.equalsIgnoreCase("N")) 
                            {
                                stdout.write(userbundleResources.getTString("exec.err.Usersnotdeleted"));
                                return 26;
        
                            }
                            else
                            {
                            
                                stdout.write(userbundleResources.getTString("exec.err.Invalidoption"));
                                return 26;
                                
                            }
                        }
                        if ( invUsr) {
                            return 1;
                        }
                    }
                
                
            } 
        catch (UserManagementServiceException e)
         {
            // The localized message is matched by containment against the localized
            // USER_DELETION_FAILURE_OS text, which gets its own message and 71. Any other service
            // failure sets 1 and falls through to the failed message.
            String msgId = e.getLocalizedMessage();

            if(LOGGER.isLoggable(Level.FINEST))
                LOGGER.finest(msgId);
            if ((msgId.contains((userbundleResources
                    .getTString("USER_DELETION_FAILURE_OS")))))
            {
                stdout.write(userbundleResources
                        .getTString("USER_DELETION_FAILURE_OS"));             
                 return 71;
            }
            retVal = 1;

        }
        catch (CLIInvalidArgumentException e)
        {
            stderr.write(commonResources.getTString("usage.err.InvalidCmdOpt",
                         new String[]{e.getInvalidArg().toString()}));
            LOGGER.exiting(CLASS_NAME, METHOD_NAME,
                           Integer.valueOf(1));

            return 1;
        }
        catch (CLINoValueGivenToOptionException e)
        {
            stderr.write(commonResources.getTString(
                        "usage.err.NoValueGivenToOption",
                        new String[]{e.getInvalidArg().toString()}));
            LOGGER.exiting(CLASS_NAME, METHOD_NAME,
                           Integer.valueOf(1));

            return 1;
        }
         
        // Reached when a service failure set retVal to 1, when -u was absent, or when at least one
        // name was deleted.
        if ( LOGGER.isLoggable(Level.FINER) )
            LOGGER.exiting(CLASS_NAME, METHOD_NAME, Integer.valueOf(retVal));
       
        if(retVal== 0)
        {
            if (testFlag)
            {    stdout.write(userbundleResources
                         .getTString("msg.rmuser.complete"));
                    
            }
            
        
        }
    else
    {
        stdout.write(userbundleResources
                    .getTString("msg.rmuser.failed"));
    }
       
        return retVal;
    }

    /*
     * Postprocessing hook for this component; there is nothing to clean up.
     *
     * @return Always zero.
     */
    
    public static int defaultPostProcess(Locale locale, List<String> option,
       String[] fileBuffers, PrintWriter stdout, PrintWriter stderr,
       Reader stdin)
    {
   
        // Nothing is released here. The result is always 0, and only an entry record is logged.
        if ( LOGGER.isLoggable(Level.FINER) )
            LOGGER.entering(CLASS_NAME, "defaultPostProcess");
      
        return 0;
    }

    /*
     * Static method to return the manpage for this module as a
     * string.
     *
     * @param locale       The Locale object to use in performing I18N.
     *
     * @param userbundleResources  <code>ResourceBundleLoader</code> type
     *                             object.
     *
     * @return sb.toString() A String value containing the manpage for
     *                       this module.
     */
    public static String rmuserManPage(Locale locale, ResourceBundleLoader userbundleResources){
        // The full product name fills the placeholder in the header, description and trailer. The
        // synopsis takes none.
        String dirStdName = BaseOEMProductInfo.getFullProductName(locale);
        // Header
        StringBuffer sb = new StringBuffer(userbundleResources.getTString(
                "manpage.rmuser.header.main",
                new String[]{ dirStdName }));
        
        // Synopsis section
        sb.append(userbundleResources.getTString(
                "manpage.rmuser.header.synopsis" ) );
        
        // Description section
        sb.append( userbundleResources.getTString(
                "manpage.rmuser.header.description",
                new String[]{ dirStdName } ) );
  
        // Trailer
        sb.append(userbundleResources.getTString("manpage.rmuser.trailer",
                new String[]{ dirStdName }));
       
        return sb.toString();
    }
}
