/*
 * Holds the static helpers behind the 'authusergp' command: the option table, argument validation,
 * execution and man-page text. defaultPreProcess and defaultProcess each parse the raw option list
 * again with a new CLIGetOpts built from DEFAULT_OPTIONS, so the constant table is the only state
 * they share. Validation rejects help conflicts, empty input, and a missing or duplicate -g/-f.
 * Execution then resolves group names from -g or from the -f file buffers and passes them to
 * UserCommonUtils.authorizeUserGroups. The exit codes are 0 for success, 1 for usage or input
 * errors, 29 when the locale bundle is invalid on an otherwise successful run, and 121 or 122 for
 * parser failures.
 */
package com.ibm.director.security.usermgmt.cli.utils;

import com.ibm.director.security.usermgmt.services.UserManagementServiceException;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;
import com.ibm.sysmgmt.utils.Copyright;
import com.ibm.usmi.kernel.cli.BaseOEMProductInfo;
import com.ibm.usmi.kernel.cli.CLIGetOpts;
import com.ibm.usmi.kernel.cli.CLIInvalidArgumentException;
import com.ibm.usmi.kernel.cli.CLINoValueGivenToOptionException;
import com.ibm.usmi.kernel.cli.CLIOptionNotInUsageException;
import com.ibm.usmi.kernel.cli.CLIOptionNotSpecifiedInArgvException;
import com.ibm.usmi.kernel.cli.CLIUtilitiesPkg;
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

@Copyright("\n\nLicensed Materials - Property of Acme Systems\n\n(C) Copyright Acme Systems 2012 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nAcme Systems\n\n\n")

/**
 * 'Authusergp' CLI Utils
 */
public class AuthUserGpCLIUtils
{
    //private or static variables
    private static final String          CLASS_NAME         = AuthUserGpCLIUtils.class.getName();
    private static final String          HEX_VAL            = "0x";
    /**
     * Contains the package name of this class.
     */
    private static final String          PACKAGE_NAME       = AuthUserGpCLIUtils.class.getPackage().getName();

    private static final Logger LOGGER =  Logger.getLogger(PACKAGE_NAME);

    /**
     * argumentGiven below looks options up either by short alias ('g', 'f', 'v') or by the full
     * entry text ('h|?', 'help'), so changing an entry here means updating those lookups.
     */
    private static final String[] DEFAULT_OPTIONS =
    {
        "h|?",
        "help",
        "v|verbose",
        "g|usergroup=",
        "f|file=",
    };

    public static List<String> getDefaultOptions()
    {

        final String methodName = "getDefaultOptions";

        if ( LOGGER.isLoggable (Level.FINER) )
        {
            LOGGER.entering (CLASS_NAME, methodName);
        }

        // Arrays.asList returns a fixed-size view backed by DEFAULT_OPTIONS: add or remove throws
        // UnsupportedOperationException, and set would change the shared table that every parse
        // uses.
        return Arrays.asList(DEFAULT_OPTIONS);
    }

    public static int defaultPreProcess(Locale locale, List<String> option, String[] fileBuffers, PrintWriter stdout, PrintWriter stderr, Reader stdin)
    {

        if (LOGGER.isLoggable(Level.FINEST))
        {
            LOGGER.finest("Utils::::: authusergp----  defaultPreProcess ");
        }
        final String methodName = "defaultPreProcess";

        if ( LOGGER.isLoggable (Level.FINER) )
        {
            LOGGER.entering (CLASS_NAME, methodName);
        }


        if ( LOGGER.isLoggable(Level.FINEST) )
        {
            for (int i=0 ;i<option.size(); i++)
              LOGGER.finest(option.get(i));
        }

        int    retVal = 0;

        // A new parser is built on every call, so parse results never carry over between
        // invocations.
        CLIGetOpts options = new CLIGetOpts(DEFAULT_OPTIONS);

        ResourceBundleLoader commonResources = UserCommonUtils.getCommonResources(locale, stdout);
        ResourceBundleLoader userbundleResources = UserCommonUtils.getUserResources(locale, stdout);
       
        
        try
        {
           String user_input_list[] = (option.toArray(new String[option.size()]));
           user_input_list = options.parseCommandLine( user_input_list);

            // Giving both -h and -help is rejected with 121 before any other check runs.
            if (options.argumentGiven("h|?") && options.argumentGiven("help"))
            {
                stdout.write(userbundleResources.getTString("msg.h.help.fail"));
                return(121);
            }

            
            // An empty argument list, for example a bare 'authusergp', ends here with the
            // no-targeting-options message and code 1.
            if (options.getNumOptionsGiven() == 0)
            {
                      stdout.write(commonResources.getTString("usage.err.NoTargetingOptions"));
                      LOGGER.exiting (CLASS_NAME, methodName, 1);
                      return 1;
            }
                   
            // -h prints the short usage unless getWrongOptionsError reports 1, in which case that
            // helper's outcome stands and no usage text is written.
            if(options.argumentGiven("h|?") == true)
            {
                  retVal = CommonUtilities.getWrongOptionsError(options,commonResources,stdout);
                  if(retVal == 1)
                  {
                      if ( LOGGER.isLoggable (Level.FINER) )
                      {
                          LOGGER.exiting (CLASS_NAME, methodName, 1);
                      }
                      return 1;
                  }
                stdout.write(userbundleResources.getTString("usage.display.authusergp"));
                // An invalid common locale bundle turns a successful help display into 29, so the
                // text was shown but in a fallback language.
                if ( retVal == 0 && !commonResources.isLocaleValid() )
                {
                    retVal = 29;
                }
                if ( LOGGER.isLoggable (Level.FINER) )
                {
                    LOGGER.exiting (CLASS_NAME, methodName, retVal);
                }
                return(retVal);
            }

            if(options.argumentGiven("help") == true)
            {
                // -help writes the full man page built by authusergpManPage; retVal is still 0
                // here, so only the locale check can change it.
                stdout.write(authusergpManPage(locale, commonResources,userbundleResources));
               
                if ( retVal == 0 && !commonResources.isLocaleValid() )
                {
                    retVal = 29;
                }
                if ( LOGGER.isLoggable (Level.FINEST) )
                {
                    LOGGER.exiting (CLASS_NAME, methodName, retVal);
                }
                return(retVal);
            }
             
            LOGGER.finest("check1");
            // With neither -g nor -f there is no source of group names, so the command stops with
            // code 1.
            if ( (options.argumentGiven("g") == false) && (options.argumentGiven("f") == false) )
            {
                LOGGER.finest("check2");
                if (options.argumentGiven("f") == false)
                {  LOGGER.finest("check3");
                   stdout.write(userbundleResources.getTString("usage.err.NoUserGroupName"));
                   LOGGER.exiting (CLASS_NAME, methodName, 1);
                   return 1;  
                }                
             }

            LOGGER.finest("check4");
            // -g and -f are mutually exclusive: both together write OnlyOneFlag to stderr and
            // return 1, and the flush pushes the message out before returning.
            if (options.argumentGiven("g") && options.argumentGiven("f"))
                {
                    LOGGER.finest("check5");
                    stderr.write(commonResources.getTString("usage.err.OnlyOneFlag", new String[] { "-g, -f" }));
                    stderr.flush();

                    LOGGER.exiting (CLASS_NAME, methodName, 1);

                    return 1;
                  }
            LOGGER.finest("check6");

        }
        catch (CLIInvalidArgumentException e)
        {
            // An invalid argument 'e' gets a message saying only -h is allowed; any other unknown
            // argument is named in the generic invalid-option message.
            if (e.getInvalidArg().toString().equals("e"))
            {
                stderr.write(commonResources.getTString("usage.err.OnlyThisFlag", new String[] {"-h"}));
            }
            else
            {
                stderr.write(commonResources.getTString("usage.err.InvalidCmdOpt", new String[] {e.getInvalidArg().toString()}));
            }
            if ( LOGGER.isLoggable (Level.FINER) )
            {
                LOGGER.exiting (CLASS_NAME, methodName, 1);
            }
            return 1;
        }
        catch (CLINoValueGivenToOptionException e)
        {
            // An option that needs a value but was given without one is reported by name, and the
            // command returns 1.
            stdout.write(commonResources.getTString("usage.err.NoValueGivenToOption",new String[] {e.getInvalidArg().toString()}));
            if ( LOGGER.isLoggable (Level.FINER) )
            {
                LOGGER.exiting (CLASS_NAME, methodName, 1);
            }
            return 1;
        }
        catch (CLIOptionNotInUsageException e)
        {
            // A usage-table mismatch is reported as a general failure with code 122, the same code
            // defaultProcess uses for this exception.
            stdout.write(commonResources.getTString("exec.err.GenFailure"));
            LOGGER.finest("check7");
            if ( LOGGER.isLoggable (Level.FINER) )
            {
                LOGGER.exiting (CLASS_NAME, methodName, 122);
                LOGGER.finest("check8");
            }
            return 122;
        }
        // Every branch that sets a non-zero code has already returned, so reaching this line means
        // validation passed with 0.
        return retVal;
    }

    /**
     * ResourceCollectionException and UserManagementServiceException are not caught here and
     * propagate to the caller, along with the declared parser and I/O exceptions.
     */
    public static int defaultProcess(Locale locale, List<String> option, String[] fileBuffers, PrintWriter stdout, PrintWriter stderr, Reader stdin) throws CLIOptionNotSpecifiedInArgvException, CLIOptionNotInUsageException,IOException, ResourceCollectionException, UserManagementServiceException
    {
        final String methodName     = "defaultProcess";

        int    retVal               = 0;
        boolean verboseFlag         = false;
         if ( LOGGER.isLoggable(Level.FINER) )
        {
            LOGGER.entering(CLASS_NAME, methodName);
        }
        
        LOGGER.finest("check9");
        if ( LOGGER.isLoggable(Level.FINEST) )
        {
            for (int i=0 ;i<option.size(); i++)
              LOGGER.logp(Level.FINEST,CLASS_NAME,methodName,(option.get(i)));
        }
          LOGGER.finest("check10");

        CLIGetOpts options = new CLIGetOpts (DEFAULT_OPTIONS);

        ResourceBundleLoader commonResources = UserCommonUtils.getCommonResources(locale, stdout);
        ResourceBundleLoader userbundleResources = UserCommonUtils.getUserResources(locale, stdout);

        
        try
        {
            String user_input_list[] = (option.toArray(new String[option.size()]));
            user_input_list = options.parseCommandLine( user_input_list);

            // -v sets the verbose flag, which is forwarded to authorizeUserGroups to control how
            // much it reports.
            if (options.argumentGiven("v"))
            {
                verboseFlag = true;
            }
            
            LOGGER.finest("check11");
            
           // If neither -g nor -f is present, nothing is authorized and only the locale check can
           // make the result non-zero; defaultPreProcess rejects that input first.
           if(options.argumentGiven("g") || options.argumentGiven("f"))
            {
              LOGGER.finest("check12");   
              // The flag order [g, f] matches the order of the names in exclusiveOpts; a result of
              // 1 from checkIfExclusive ends the command before any group lookup.
              boolean[] isOptionSpecified = new boolean[2];
              isOptionSpecified[0]=options.argumentGiven("g");
              isOptionSpecified[1]=options.argumentGiven("f");  
              String exclusiveOpts = "-g,-f";
              retVal = CommonUtilities.checkIfExclusive(isOptionSpecified, exclusiveOpts, commonResources, stdout);
              if (retVal == 1)
              {
                LOGGER.exiting(CLASS_NAME, methodName, 1);
                return (1);
              }
             
              // parsing done get the targeted user groups
              CLIUtilitiesPkg errorOutputs = new CLIUtilitiesPkg();
              String[] inputUserGroupsArray = null;
              String args[] = (option.toArray(new String[option.size()]));
              // Group names come either from the -g value or from fileBuffers for -f, and
              // errorOutputs collects lookup errors; a null result means no usable groups were
              // resolved.
              inputUserGroupsArray = UserCommonUtils.getInputUserGroups(options, args, fileBuffers, stdout, userbundleResources, errorOutputs);
              
              if (inputUserGroupsArray != null)
              {
                   LOGGER.finest("check13");
                   retVal = UserCommonUtils.authorizeUserGroups(inputUserGroupsArray, locale, userbundleResources, stdout, verboseFlag);
                   // When authorization returns 21, an extra write goes to stderr, and 21 is still
                   // the code returned to the caller.
                   if(retVal == 21)
                   {
                     stderr.write(124);
                   }
              }
              else
              {
                  // if input user groups not found
                  stdout.write(userbundleResources.getTString("usage.err.InvalUsergrp"));
                  retVal = 1;
              }
            }           
             
        }
        catch(CLIInvalidArgumentException inVal)
        {
            stdout.write(commonResources.getTString("usage.err.InvalidCmdOpt", new String[] { inVal.getInvalidArg().toString() }));
            if (LOGGER.isLoggable(Level.FINER) )
            {
                LOGGER.exiting(CLASS_NAME, methodName, 1);
            }
            return 1;
        }
        catch (CLINoValueGivenToOptionException noVal)
        {
            stdout.write(commonResources.getTString("usage.err.NoValueGivenToOption", new String[] { noVal.getInvalidArg().toString() }));
           if (LOGGER.isLoggable(Level.FINER))
            {
                LOGGER.exiting(CLASS_NAME, methodName, 1);
            }
            return 1;
        }
         catch (CLIOptionNotSpecifiedInArgvException noOpt)
        {
            stdout.write(commonResources.getTString("exec.err.GenFailure"));
            LOGGER.exiting (CLASS_NAME, methodName, 121);
            return 121;
        }
       catch (CLIOptionNotInUsageException noOpt)
        {
            LOGGER.finest("check14");
            stdout.write(commonResources.getTString("exec.err.GenFailure"));
            LOGGER.exiting (CLASS_NAME, methodName, 122);
            return 122;
        }

        // The locale check overrides only success, so an error code such as 1 or 21 is never
        // masked by 29.
        if (retVal == 0 && !commonResources.isLocaleValid())
        {
            retVal = 29;
        }
        return retVal;
    }

    public static String authusergpManPage(Locale locale,ResourceBundleLoader commonResources,ResourceBundleLoader userbundleResources)
    {
        // The full product name is filled into both the header and the description entries.
        String dirStdName = BaseOEMProductInfo.getFullProductName(locale);

        // Sections are appended in a fixed order, header through trailer, and draw on both
        // bundles: command-specific text from the user bundle and the shared h, help and verbose
        // entries from the common bundle.
        StringBuffer sb = new StringBuffer(userbundleResources.getTString("manpage.authusergp.header.main", new String[] { dirStdName } ));

                     sb.append(userbundleResources.getTString("manpage.authusergp.header.synopsis"));
                     sb.append(userbundleResources.getTString("manpage.authusergp.header.description", new String[] { dirStdName } ));
                     sb.append(userbundleResources.getTString("manpage.authusergp.header.operands"));
                     sb.append(userbundleResources.getTString("manpage.option.file.usergroup"));
                     sb.append(commonResources.getTString("manpage.option.h"));
                     sb.append(commonResources.getTString("manpage.option.help"));
                     sb.append(userbundleResources.getTString("manpage.option.usergroup.authusergp"));
                     sb.append(commonResources.getTString("manpage.option.verbose"));
                     sb.append(userbundleResources.getTString("manpage.authusergp.trailer"));

        return sb.toString();
    }


    public static int defaultPostProcess(Locale locale, List<String> option, String[] fileBuffers, PrintWriter stdout, PrintWriter stderr, Reader stdin)
    {
        final String methodName = "defaultPostProcess";

        if (LOGGER.isLoggable(Level.FINER) )
        {
            LOGGER.entering(CLASS_NAME, methodName);
        }

        // This command has no post-processing step, so 0 is always returned once the entry is
        // logged.
        return 0;
    }
}
