/*
 * Supplies the option spec, argument checks, execution and manual page text for a command that
 * unlocks user accounts. defaultPreProcess parses the arguments with a CLIGetOpts built from
 * DEFAULT_OPTIONS. It answers -h/-? with a usage line and --help with the page from
 * unlockuserManPage, and it rejects runs that give neither or both of -u and -f. defaultProcess
 * parses the same list again, looks up each named user through the LWI authorization service, and
 * unlocks the users it finds through the registry's user management service. Both methods print
 * localized strings from a common bundle and a user bundle, and return an int status: 0 success, 1
 * bad input or service failure, 29 invalid locale, 50 nothing unlocked, 121 or 122 other failures.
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

@Copyright("\n\nLicensed Materials - Property of Examplesoft\n\n(C) Copyright Examplesoft 2011, 2012 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExamplesoft.\n\n\n")

/**
 * The <code>UnlockUserCLIUtils</code> class is a utility class that holds
 * user-defined processing routines and other static objects/methods needed by
 * the UserMgmt CLI module's Unlock class.
 */
public class UnlockUserCLIUtils
{
    /**
     * Used as the source class name in every entering and exiting log call below.
     */
    private static final String CLASS_NAME =
                                    UnlockUserCLIUtils.class.getName();

    private static final String PACKAGE_NAME =
                                    UnlockUserCLIUtils.class.getPackage().getName();

    /**
     * The logger is looked up by package name rather than class name, so its level and handlers
     * are shared with any other class that asks for the same package logger.
     */
    private static final Logger LOGGER = Logger.getLogger(PACKAGE_NAME);

    /**
     * Class options string.
     */
    private static final String[] DEFAULT_OPTIONS =
    {
        "h|?", "help", "v|verbose", "u|user=", "f|file="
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
        if ( LOGGER.isLoggable(Level.FINER) )
            LOGGER.entering(CLASS_NAME, "getDefaultOptions");

        // Arrays.asList returns a fixed-size view backed by DEFAULT_OPTIONS. A set() on the
        // returned list writes into the array that both parsers in this class are built from.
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
        final String METHOD_NAME = "defaultPreProcess";

        if ( LOGGER.isLoggable(Level.FINER) )
            LOGGER.entering(CLASS_NAME, METHOD_NAME);

        if ( LOGGER.isLoggable(Level.FINEST) )
            for (int i = 0; i < option.size(); i++)
                LOGGER.finest(option.get(i));

        // Return value
        int retVal = 0;

        // Command-line arguments parser
        CLIGetOpts options = new CLIGetOpts(DEFAULT_OPTIONS);

        // Resource bundles
        ResourceBundleLoader commonResources =
                UserCommonUtils.getCommonResources(locale, stdout);
        ResourceBundleLoader userbundleResources =
                UserCommonUtils.getUserResources(locale, stdout);

        // Parsing fills the parser state queried below. Malformed input surfaces as one of the
        // three exceptions caught at the end, which map to status 1 or 122.
        try
        {
            // Parses the argument list.
            String[] user_input_list = option.toArray(new String[option.size()]);
            user_input_list = options.parseCommandLine(user_input_list);

            // This check must precede the single-flag checks below, or the -h branch would win and
            // the conflict would go unreported. This path returns 121 without the exiting log
            // call.
            if (options.argumentGiven("h|?") && options.argumentGiven("help"))
            {
                stdout.write(userbundleResources.getTString("msg.h.help.fail"));
                return 121;
            }
            if (options.argumentGiven("h|?") )
            {
               // The helper's result decides the path. A result of 1 returns at once with no usage
               // text. Any other value is kept and returned after the usage line is printed.
               retVal = CommonUtilities.getWrongOptionsError(options, commonResources, stdout );

               if(retVal==1)
               {
                   if ( LOGGER.isLoggable(Level.FINER) )
                   LOGGER.exiting(CLASS_NAME, METHOD_NAME,
                          Integer.valueOf(1));

                    return 1;
               }
                stdout.write(userbundleResources.getTString(
                        "usage.display.unlockuser"));

                // The invalid-locale code 29 only replaces a success, so an error code from
                // getWrongOptionsError is never masked.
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
            else if (options.argumentGiven("help") )
            {
                // retVal is still 0 on this path, so the locale check that follows always applies.
                stdout.write( unlockuserManPage(commonResources, userbundleResources) );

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
            // Option u/user or f/file must be supplied. If not, print error
            // message and exit.
            else if ( ! options.argumentGiven("u") && ! options.argumentGiven("f"))
            {

                // This error goes to stdout, whereas the both-flags error below goes to stderr and
                // is flushed.
                stdout.write(userbundleResources.getTString("usage.err.NoUserName"));

                LOGGER.exiting(CLASS_NAME, METHOD_NAME,
                               Integer.valueOf(1));

                return 1;
            }
            else if (options.argumentGiven("u") && options.argumentGiven("f"))
            {
                // -u and -f are mutually exclusive here. The message placeholder receives the
                // single string "-u, -f".
                stderr.write(commonResources.getTString("usage.err.OnlyOneFlag",
                                               new String[]{"-u, -f"}));
                stderr.flush();

                LOGGER.exiting(CLASS_NAME, METHOD_NAME,
                               Integer.valueOf(1));

                return 1;
            }
            else
            {
                // Reached only when exactly one of -u and -f was given. It returns 0 without the
                // locale check that the help branches make.
                return retVal;
            }
        }
        catch (CLIInvalidArgumentException e)
        {
            // An invalid argument of "e" gets a message pointing to -h instead of the generic
            // invalid-option text.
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
            // Unlike the invalid-option case above, this message is written to stdout.
            stdout.write(commonResources.getTString(
                        "usage.err.NoValueGivenToOption",
                        new String[]{e.getInvalidArg().toString()}));

            if ( LOGGER.isLoggable(Level.FINER) )
                LOGGER.exiting(CLASS_NAME, METHOD_NAME,
                               Integer.valueOf(1));

            return 1;
        }
        catch (CLIOptionNotInUsageException e)
        {
            // An option missing from the usage spec is reported as a general failure with code
            // 122.
            stdout.write(commonResources.getTString("exec.err.GenFailure"));

            if ( LOGGER.isLoggable(Level.FINER) )
                LOGGER.exiting(CLASS_NAME, METHOD_NAME,
                               Integer.valueOf(122));

            return 122;
        }
    }

    /**
     * Unlock the user(s).
     *
     * <br>Returns an <code>int</code> value indicating completion status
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
     * @return retVal An <code>int</code> value corresponding to a
     * failure during execution, or zero for success.
     *
     */
    public static int defaultProcess(Locale locale, List<String> option,
        String[] fileBuffers, PrintWriter stdout, PrintWriter stderr,
        Reader stdin) throws CLIOptionNotSpecifiedInArgvException,
                             CLIOptionNotInUsageException,
                             IOException
    {
        final String METHOD_NAME = "defaultProcess";

        // retVal stays 0 unless a branch unlocks nobody (50) or a service call throws (1). The
        // locale check at the end can only turn a remaining 0 into 29.
        int retVal = 0;
        // Listing the user names
        String userNames = null;
        //For success message
        boolean flag=false;

        boolean verboseFlag = false;

        if ( LOGGER.isLoggable(Level.FINER) )
            LOGGER.entering(CLASS_NAME, METHOD_NAME);

        if ( LOGGER.isLoggable(Level.FINEST) )
            for (int i = 0; i < option.size(); i++)
                LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, option.get(i));

        // Command-line arguments parser
        CLIGetOpts options = new CLIGetOpts(DEFAULT_OPTIONS);

        // Resource bundle loaders.
        ResourceBundleLoader commonResources =
                UserCommonUtils.getCommonResources(locale, stdout);
        ResourceBundleLoader userbundleResources =
                UserCommonUtils.getUserResources(locale, stdout);

        try
        {
            // Parses the argument list.
            String[] user_input_list = option.toArray(new String[option.size()]);
            // A fresh parser is built and filled here, since no parser state is shared with
            // defaultPreProcess.
            user_input_list = options.parseCommandLine(user_input_list);

            // Both services are fetched before any option is examined, so the lookups happen even
            // when neither -u nor -f is present.
            UserManagementServiceRegistry registry = UserManagementServiceRegistry
                    .getInstance();
            IUserManagementService service = registry
                    .getUserManagementService();
            IAuthorizationService authorizationService = Activator
                    .getLWIAuthorizationService();

            String type = null;
            
            if (options.argumentGiven("v"))
                verboseFlag = true;

            // Example: a -u value that parses to userA and userB, where only userB exists, prints
            // a not-found message for userA, unlocks userB, sets flag, prints the success message
            // and returns 0. If neither name exists, retVal becomes 50.
            if (options.argumentGiven("u"))
            {
                userNames = options.argumentValue("u");

                String[] user_list = CommonUtilities.parseDelimitedList(userNames);

                if ( LOGGER.isLoggable(Level.FINEST) )
                    LOGGER.finest("User will unlocking");

                for(String user: user_list)
                {
                    if ( LOGGER.isLoggable(Level.FINEST) )
                        LOGGER.finest("User is Unlocking "+user);

                    // An unknown name prints a message and is skipped. It does not change retVal,
                    // and the loop goes on to the next name.
                    if (authorizationService.getUserInfo(user) == null)
                    {
                        stdout.write(userbundleResources
                                .getTString("exec.err.UserNameNotFound",
                                        new String[] { user }));
                    }
                    else
                    {
                        if ( LOGGER.isLoggable(Level.FINEST) )
                        LOGGER.finest("REGISTERY TYPE unlockuser :: ----  "+type);
                        if("LDAP:VMM".equals(type))
                        {
                            stdout
                            .write(userbundleResources
                            .getTString("msg.unlock.user.unsupport.ldap"));
                        }
                        else
                        {
                            // flag is set before the unlock call. If unLockUser throws, the
                            // handler below returns 1; users earlier in the list stay unlocked and
                            // later ones are not attempted.
                            flag=true;
                        service.unLockUser(user);
                        }
                    }
                }
                // On success the method returns here, skipping both the -f branch and the final
                // locale check, so a successful -u run never yields 29.
                if(flag)
               {
                    if( retVal == 0)
                       {
                           stdout.write(userbundleResources
                                   .getTString("unlockuser.msg.success"));
                           return retVal;
                       }
                }
                else
                {
                    // With no user unlocked, control falls through to the -f check and then to the
                    // locale check, which leaves 50 unchanged.
                    retVal = 50;
                }
            }
            if (options.argumentGiven("f"))
            {
                options.argumentValue("f");
                // The names come from fileBuffers, the content already loaded for -f, and are
                // split by UserCommonUtils.getUserNames.
                List<String> userNamesList = UserCommonUtils
                        .getUserNames(fileBuffers);
                // An empty list prints this notice and the loop below does nothing. Because 50 is
                // set only for a non-empty list, an empty file ends with 0 or 29.
                if (userNamesList.isEmpty())
                {
                    stdout.write(userbundleResources.getTString(
                            "msg.file.empty"));
                }

                for (int i = 0; i < userNamesList.size(); i++)
                {
                    String userName = userNamesList.get(i);
                    if ( LOGGER.isLoggable(Level.FINEST) )
                    LOGGER.finest("User is Unlocking "+userName);

                    // This follows the same rule as the -u loop: missing users are reported and
                    // skipped without affecting retVal.
                    if (authorizationService.getUserInfo(userName) == null)
                    {
                        stdout.write(userbundleResources
                                .getTString("exec.err.UserNameNotFound",
                                        new String[] { userName }));
                    }
                    else
                    {
                        if("LDAP:VMM".equals(type))
                        {
                            stdout
                            .write(userbundleResources
                            .getTString("msg.unlock.user.unsupport.ldap"));
                        }
                        else
                        {
                            // As with -u, a service exception here aborts the rest of the list and
                            // returns 1.
                            flag=true;
                            service.unLockUser(userName);
                        }

                    }
                }

                if ( LOGGER.isLoggable(Level.FINER) )
                    LOGGER.exiting(CLASS_NAME, METHOD_NAME,
                                Integer.valueOf(retVal));

                // If -u ran first and set 50, the success message is not printed even when file
                // users were unlocked, and 50 is returned.
                if(flag && retVal == 0 )
                {
                    stdout.write(userbundleResources
                            .getTString("unlockuser.msg.success"));

                    return retVal;
                }
                // Code 50 means the file named at least one user but none was unlocked.
                if(!flag && !userNamesList.isEmpty())
                {
                    retVal = 50;
                }
            }
        }
        catch (CLIInvalidArgumentException e)
        {
            stdout.write(commonResources.getTString("usage.err.InvalidCmdOpt",
                                        new String[]{e.getInvalidArg().toString()}));

            if ( LOGGER.isLoggable(Level.FINER) )
                LOGGER.exiting(CLASS_NAME, METHOD_NAME,
                               Integer.valueOf(1));

            return 1;
        }
        catch (CLINoValueGivenToOptionException e)
        {
            stdout.write(commonResources.getTString(
                        "usage.err.NoValueGivenToOption",
                        new String[]{e.getInvalidArg().toString()}));

            if ( LOGGER.isLoggable(Level.FINER) )
                LOGGER.exiting(CLASS_NAME, METHOD_NAME,
                               Integer.valueOf(1));

            return 1;
        }
        catch (CLIOptionNotSpecifiedInArgvException e)
        {
            // This maps the parser's missing-option exception to code 121.
            stdout.write(commonResources.getTString("exec.err.GenFailure"));
            LOGGER.exiting(CLASS_NAME, METHOD_NAME,
                           Integer.valueOf(121));

            return 121;
        }
        catch (CLIOptionNotInUsageException e)
        {
            stdout.write(commonResources.getTString("exec.err.GenFailure"));
            LOGGER.exiting(CLASS_NAME, METHOD_NAME,
                           Integer.valueOf(122));

            return 122;
        }
        catch (UserManagementServiceException e)
        {
            // The localized message from the service is printed when non-null, including the
            // special value checked first. The method then returns 1, since the locale check only
            // rewrites 0.
            String msg = e.getLocalizedMessage();

            if("USER_UNLOCK_FAILURE_OS".equals(msg))
            {
                stdout.write(msg);
            }
            else if(msg != null)
            {
                stdout.write(msg);
            }
            retVal = 1;
        }

        // This is reached after the -f branch without success, after a -u failure, when neither
        // source was given, or after a service exception. Only a pending 0 becomes 29.
        if ( retVal == 0 &&
                      ! commonResources.isLocaleValid() )
        {
            retVal = 29;
        }

          return retVal;
    }

    /*
     * Static method to return the manpage for this module as a
     * string.
     *
     * @param commonResources  <code>ResourceBundleLoader</code> type
     *                         object.
     *
     * @param userbundleResources  <code>ResourceBundleLoader</code> type
     *                             object.
     *
     * @return sb.toString() A String value containing the manpage for
     *                       this module.
     */
    public static String unlockuserManPage(ResourceBundleLoader commonResources,
            ResourceBundleLoader userbundleResources){

        // Header
        StringBuffer sb = new StringBuffer( userbundleResources.getTString(
                                                "manpage.unlockuser.header.main"));

        // Synopsis section
        sb.append(userbundleResources.getTString(
                "manpage.unlockuser.header.synopsis" ) );

        // Description section
        sb.append(userbundleResources.getTString(
                "manpage.unlockuser.header.description" ));

        // Optional section
        sb.append(commonResources.getTString("manpage.option.h"));
        // The options section mixes bundles. -h, --help and verbose text come from the common
        // bundle, and the command-specific option details from the user bundle are placed between
        // --help and verbose.
        sb.append(commonResources.getTString("manpage.option.help" ));
        sb.append(userbundleResources.getTString("manpage.unlockuser.option.detail" ));
        sb.append(commonResources.getTString("manpage.option.verbose"));

        // Trailer
        sb.append(userbundleResources.getTString("manpage.unlockuser.trailer"));

        // The page is the concatenation of the fragments in this fixed order: header, synopsis,
        // description, options, trailer. Any separators come from the bundle strings themselves.
        return sb.toString();
    }
}
