/*
 * Runs three server security configuration commands, each taking a locale, raw arguments, file
 * buffers, output and error writers and stdin, and returning an integer exit code. cfgpwdpolicy
 * and cfgappcred look up an ICLIExtension by command name and run its preProcess, process and
 * postProcess hooks in that order, stopping at the first nonzero result. cfgcertpolicy parses its
 * own options with CLIGetOpts. It then prints short or long usage, or reads or switches the
 * certificate trust policy between IMPLICIT and EXPLICIT through the policy service obtained from
 * Activator. All three first load a common message bundle and return 29 when no loader comes back
 * for the locale.
 */
package com.ibm.director.security.config.cli;

import com.ibm.director.security.Activator;
import com.ibm.director.security.cli.services.ICLIExtension;
import com.ibm.director.security.config.services.ICertMgmtPolicyService;
import com.ibm.director.security.config.utils.CfgAppCredCLIUtils;
import com.ibm.director.security.config.utils.CfgPwdPolCLIUtils;
import com.ibm.sysmgmt.utils.Copyright;
import com.ibm.usmi.kernel.cli.CLIGetOpts;
import com.ibm.usmi.kernel.cli.CLIInvalidArgumentException;
import com.ibm.usmi.kernel.cli.CLINoValueGivenToOptionException;
import com.ibm.usmi.kernel.cli.CLIOptionNotInUsageException;
import com.ibm.usmi.kernel.cli.CLIOptionNotSpecifiedInArgvException;
import com.ibm.usmi.kernel.cli.CommonUtilities;
import com.ibm.usmi.kernel.cli.ResourceBundleLoader;
import com.ibm.usmi.services.cli.ICLI;

import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

@Copyright("\n\nLicensed Materials - Property of Examplesoft\n\n(C) Copyright Examplesoft 2011 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExamplesoft.\n\n\n")
public class ConfigCLI implements ICLI {
    /**
     * Passed as the source class in every entering and exiting log record written by the methods
     * below.
     */
    private static final String CLASS_NAME = ConfigCLI.class.getName();

    /**
     * cfgcertpolicy takes its generic error texts, such as invalid option and general failure,
     * from this bundle, and its own command texts from a second bundle.
     */
    private static final String COMMON_RESOURCE_BUNDLE = "com.ibm.usmi.kernel.cli.nls.CLICommon";
    
    /**
     * Each method checks isLoggable before building a message, so string concatenation only
     * happens when FINER or FINEST logging is on.
     */
    static final Logger LOGGER = Logger.getLogger("com.ibm.director.security.config");

    /**
     * cfgpwdpolicy CLI method
     * 
     * Used to configure password policy settings for the server
     */
    public int cfgpwdpolicy(Locale locale, String[] args, String[] fileBuffers, Writer out, Writer err, Reader stdin) 
	    throws CLIOptionNotSpecifiedInArgvException 	{
	
	final String METHOD_NAME = "cfgpwdpolicy";
	if (LOGGER.isLoggable(Level.FINER)) {
	    LOGGER.entering(CLASS_NAME, METHOD_NAME);
	}
	int retVal = 0;
 
	// set up writers
	PrintWriter client_stdout = new PrintWriter(out);
	// These wrappers around the caller's writers are what the extension hooks receive, so
	// extension output reaches the caller only through them.
	PrintWriter client_stderr = new PrintWriter(err);
	
	// In this method the loader is used only for the null check below; no message from it is
	// written here.
	ResourceBundleLoader commonResources = CommonUtilities.getResourceBundleLoader(locale, COMMON_RESOURCE_BUNDLE, client_stderr);
	// If commonResources is null here it means that the locale is not supported
	if (commonResources == null) {
	    if (LOGGER.isLoggable(Level.FINER)) {
		LOGGER.exiting(CLASS_NAME, METHOD_NAME, 29);
	    }
	    // Exit code 29 stands for the unsupported-locale case, the same code cfgcertpolicy returns
	    // for it.
	    return 29;
	}
	
	// The extension is picked by command name; the FINEST log below and the hook calls all use it
	// without a null check.
	ICLIExtension service = CfgPwdPolCLIUtils.getCLIExtension("cfgpwdpolicy");
	if (LOGGER.isLoggable(Level.FINEST)) {
	    LOGGER.finest(" service name " +
			  service.getClass().getName());
	}
	// The option specs from processOptions are only copied into an array for logging; args are not
	// parsed against them here, and the extension gets the raw args.
	List<String> opList = service.processOptions();       
	String[] usage = new String[opList.size()];
	usage = opList.toArray(usage);	

	logUsageAndArgs(usage, args);
	// Each hook gets a new list view of the same args array plus the same writers and stdin. If
	// preProcess returns 3, process and postProcess are skipped and 3 is returned; postProcess
	// runs only when the first two both returned 0.
	retVal = service.preProcess(locale, Arrays.asList(args), fileBuffers, client_stdout, client_stderr, stdin);
	if (retVal == 0) {
	    retVal = service.process(locale, Arrays.asList(args), fileBuffers, client_stdout, client_stderr, stdin);
	}
	if (retVal == 0) {
	    retVal = service.postProcess(locale, Arrays.asList(args), fileBuffers, client_stdout, client_stderr, stdin);
	} 
	// The result is the first nonzero hook result, or 0 when all three hooks succeed.
	return retVal;
    }
    
    /**
     * cfgappcred CLI method
     * 
     * Used to configure the application credentials for the server
     */
    public int cfgappcred(Locale locale, String[] args, String[] fileBuffers, Writer out, Writer err, Reader stdin) 
	    throws CLIOptionNotSpecifiedInArgvException 	{
	
	// Same flow as cfgpwdpolicy, except that the extension comes from CfgAppCredCLIUtils under the
	// name cfgappcred.
	final String METHOD_NAME = "cfgappcred";
	if (LOGGER.isLoggable(Level.FINER)) {
	    LOGGER.entering(CLASS_NAME, METHOD_NAME);
	}
	int retVal = 0;
 
	// set up writers
	PrintWriter client_stdout = new PrintWriter(out);
	PrintWriter client_stderr = new PrintWriter(err);
	
	ResourceBundleLoader commonResources = CommonUtilities.getResourceBundleLoader(locale, COMMON_RESOURCE_BUNDLE, client_stderr);
	// If commonResources is null here it means that the locale is not supported
	if (commonResources == null) {
	    if (LOGGER.isLoggable(Level.FINER)) {
		LOGGER.exiting(CLASS_NAME, METHOD_NAME, 29);
	    }
	    return 29;
	}
	
	// The extension is chosen by this command name and used without a null check, as in
	// cfgpwdpolicy.
	ICLIExtension service = CfgAppCredCLIUtils.getCLIExtension("cfgappcred");
	if (LOGGER.isLoggable(Level.FINEST)) {
	    LOGGER.finest(" service name " +
			  service.getClass().getName());
	}
	List<String> opList = service.processOptions();       
	String[] usage = new String[opList.size()];
	usage = opList.toArray(usage);	

	logUsageAndArgs(usage, args);
	// The hook chain stops at the first nonzero return code, which becomes the method's result.
	retVal = service.preProcess(locale, Arrays.asList(args), fileBuffers, client_stdout, client_stderr, stdin);
	if (retVal == 0) {
	    retVal = service.process(locale, Arrays.asList(args), fileBuffers, client_stdout, client_stderr, stdin);
	}
	if (retVal == 0) {
	    retVal = service.postProcess(locale, Arrays.asList(args), fileBuffers, client_stdout, client_stderr, stdin);
	} 
	return retVal;
    }

    /**
     * At levels coarser than FINEST nothing is logged and the loop is skipped.
     */
    private void logUsageAndArgs(String[] usage, String[] args)	{
	if (LOGGER.isLoggable(Level.FINEST)) {
	    for (int i = 0; i < usage.length; i++) {
		LOGGER.finest("Usage: " + usage[i]);
	    }
	    LOGGER.finest("Number of args: " + args.length);
	}
    }

    /**
     * Implementation of CLI to manage the runtime trust policy mode.
     * Called via remote or local CLI with the following parameters,
     * 
     * The options are:
     * <ul>
     * <li> <b>"h|?"</b>: Prints short usage
     * <li> <b>"help"</b>: Prints long usage
     * <li> <b>"i|implicit"</b>: sets the runtime trust policy mode to "implicit"
     * <li> <b>"e|explicit"</b>: sets the runtime trust policy mode to "explicit"
     * </ul>
     * 
     * @param locale the appropriate java.util.Locale object for NLS support
     * @param args the command arguments as a String array
     * @param filebuffers  - unused
     * @param out  - standard output stream for this CLI
     * @param err - standard error stream for this CLI
     * @param in - standard input stream for this CLI (unused)
     * @return the exit code of this CLI
     * @throws CLIOptionNotSpecifiedInArgvException  - Not implemented
     */
    public int cfgcertpolicy(Locale locale, String[] args, String[] filebuffers, Writer out, Writer err, Reader in) throws CLIOptionNotSpecifiedInArgvException {
        // retVal stays 0 unless the missing-service branch or the generic catch sets it.
        int retVal = 0;
        String methodName = "cfgcertpolicy"; //$NON-NLS-1$

        if(LOGGER.isLoggable(Level.FINER)) {
            LOGGER.entering(CLASS_NAME,methodName);
        }

        /*
         * User's options.  These will be available in "optionsGiven"
         */
        final String[] usage = {
                               "h|?",
                               "help",
                               "i|implicit",
                               "e|explicit"
                               };

        // set up writers
        PrintWriter client_stdout = new PrintWriter(out);
        PrintWriter client_stderr = new PrintWriter(err);



        ResourceBundleLoader commonResources = CommonUtilities.getResourceBundleLoader(locale,COMMON_RESOURCE_BUNDLE, client_stderr );
        // If commonResources is null here it means that the locale is not supported
        if (commonResources == null) {
            if(LOGGER.isLoggable(Level.FINER)) {
                LOGGER.exiting(CLASS_NAME,methodName, 29);
            }
            return 29;
        }
        // Set up a result bundle for module specific NLS strings
        ResourceBundleLoader cfgbundleResources = CommonUtilities.getResourceBundleLoader(locale, "com.ibm.director.security.nls.CLICfgBundle", ConfigCLI.class.getClassLoader(), client_stderr);

        // If cfgbundleResources is null here it means that the locale is not supported
        if (cfgbundleResources == null) {
            // The second bundle is loaded through this class's own class loader; if it fails, 29
            // is returned as for the common bundle.
            if(LOGGER.isLoggable(Level.FINER)) {
                LOGGER.exiting(CLASS_NAME,methodName, 29);
            }
            return 29;
        }


        // Parse errors are mapped to 1 or 122 below; any other exception, including one from the
        // policy service, yields 56.
        try {

            /* parse command line */
            CLIGetOpts options = new CLIGetOpts(usage);
            if (LOGGER.isLoggable(Level.FINEST)) {
                LOGGER.finest(" :1b"+options.toString());
            }
            // args is replaced with the array the parser returns, and options then answers
            // argumentGiven for the specs in usage.
            args = options.parseCommandLine(args);
            if (LOGGER.isLoggable(Level.FINEST)) {
                LOGGER.finest(" :1c"+args);
            }

            /* Short usage; wrong options are reported first */


            if (options.argumentGiven("h") || options.argumentGiven("?")) { //$NON-NLS-1$ //$NON-NLS-2$
                if (LOGGER.isLoggable(Level.FINEST)) {
                    LOGGER.finest(" :1");
                }

                // A result of 1 from the wrong-options check is returned at once, before any usage
                // text is printed.
                retVal = CommonUtilities.getWrongOptionsError(options, commonResources, client_stderr);

                if (retVal == 1) {
                    if (LOGGER.isLoggable(Level.FINER)) {
                        LOGGER.exiting(CLASS_NAME,methodName, 1);
                    }
                    return 1;
                }

                // Any other result reaches the usage print. retVal becomes 29 only if it is 0 and
                // the common bundle reports an invalid locale, so a nonzero result other than 1 is
                // returned unchanged.
                client_stdout.write(cfgbundleResources.getTString("usage.display.cfgcertpolicy")); //$NON-NLS-1$

                // Check to see if the locale is supported and return if not.
                if (retVal == 0 && !commonResources.isLocaleValid()) {
                    retVal = 29;
                }


                if (LOGGER.isLoggable(Level.FINER)) {
                    LOGGER.exiting(CLASS_NAME,methodName, retVal);
                }

                return retVal;
                /* display long usage */
            } else if(options.argumentGiven("help")) { //$NON-NLS-1$
                if (LOGGER.isLoggable(Level.FINEST)) {
                    LOGGER.finest(" :2");
                }


                // retVal is still 0 at this point, so long usage exits with 0, or with 29 when the
                // common bundle's locale is invalid.
                client_stdout.write(cfgcertpolicyManPage(locale,cfgbundleResources) );

                if (retVal == 0 && !commonResources.isLocaleValid()) {
                    retVal = 29;
                }

                if (LOGGER.isLoggable(Level.FINER)) {
                    LOGGER.exiting(CLASS_NAME,methodName, retVal);
                }
                return retVal;

            }
            // The usage paths return before this line, so the policy service is fetched only to
            // read or change the policy; a null service yields 122.
            ICertMgmtPolicyService  certmgmtpolicy = Activator.getCertMgmtPolicyService();

            if(certmgmtpolicy!=null) {
                if (LOGGER.isLoggable(Level.FINEST)) {
                    LOGGER.finest(" :3 cert svc not null");
                }

                // -i is tested before -e, so when both are given only the implicit mode is
                // applied.
                if (options.argumentGiven("i")){ //$NON-NLS-1$ 
                    if (LOGGER.isLoggable(Level.FINEST)) {
                        LOGGER.finest(" :4");
                    }

                    // If the policy is already IMPLICIT, the method returns 0 without writing
                    // anything to the client.
                    if( certmgmtpolicy.getTrustPolicy().equals("IMPLICIT")){
                        if (LOGGER.isLoggable(Level.FINEST)) {
                            LOGGER.finest(CLASS_NAME+methodName+ " : already set to IMPLICIT, returning success."); //$NON-NLS-1$
                        }
                        return 0;
                    } else {

                        // The policy is read back after setting it. Success writes the success and
                        // warning texts and returns 0; a mismatch writes POLCHANGEFAIL and returns
                        // 56.
                        certmgmtpolicy.setTrustPolicy("IMPLICIT");

                        if( certmgmtpolicy.getTrustPolicy().equals("IMPLICIT")){
                            retVal = 0;
                            client_stdout.write(cfgbundleResources.getTString("IMPSUCESS")); //$NON-NLS-1$
                            client_stdout.write(cfgbundleResources.getTString("manpage.cfgcertpolicy.option.implicit.warning")); //$NON-NLS-1$
                        } else {
                            retVal = 56;
                            client_stderr.write(cfgbundleResources.getTString("POLCHANGEFAIL")); //$NON-NLS-1$
                        }
                        return retVal;
                    }



                } else if (options.argumentGiven("e")){ //$NON-NLS-1$ 
                    if (LOGGER.isLoggable(Level.FINEST)) {
                        LOGGER.finest(" :5");
                    }

                    // Mirrors the implicit branch: already EXPLICIT returns 0 silently, otherwise
                    // set, verify by reading back, and return 0 or 56.
                    if( certmgmtpolicy.getTrustPolicy().equals("EXPLICIT")){
                        if (LOGGER.isLoggable(Level.FINEST)) {
                            LOGGER.finest(CLASS_NAME+methodName+ " : already set to EXPLICIT, returning success."); //$NON-NLS-1$
                        }
                        return 0;
                    } else {
                        certmgmtpolicy.setTrustPolicy("EXPLICIT");

                        if( certmgmtpolicy.getTrustPolicy().equals("EXPLICIT")){
                            retVal = 0;
                            client_stdout.write(cfgbundleResources.getTString("EXPSUCESS")); //$NON-NLS-1$
                            client_stdout.write(cfgbundleResources.getTString("manpage.cfgcertpolicy.option.explicit.warning")); //$NON-NLS-1$
                        } else {
                            retVal = 56;
                            client_stderr.write(cfgbundleResources.getTString("POLCHANGEFAIL")); //$NON-NLS-1$
                        }
                        return retVal;
                    }


                } else {
                    if (LOGGER.isLoggable(Level.FINEST)) {
                        LOGGER.finest(" :6  no option given");
                    }
                    // With neither option given, the current mode is reported: EXP or IMP text for
                    // the two known values and nothing for any other. The constant-first equals
                    // keeps a null policy from throwing.
                    String trust_policy=certmgmtpolicy.getTrustPolicy();
                    if("EXPLICIT".equals(trust_policy)){
                        retVal = 0;
                        client_stdout.write(cfgbundleResources.getTString("EXP"));
                    }
                    if("IMPLICIT".equals(trust_policy)){
                        retVal = 0;
                        client_stdout.write(cfgbundleResources.getTString("IMP"));
                    }
                    // Success even when the trust policy is neither of the known values
                    retVal = 0;
                    if (LOGGER.isLoggable(Level.FINER)) {
                        LOGGER.exiting(CLASS_NAME,methodName, retVal);
                    }

                    return retVal;
                }

            } else {
                // The missing-service branch writes the general failure text and falls through to
                // the common exit below with 122.
                retVal = 122;
                client_stderr.write(commonResources.getTString("exec.err.GenFailure")); //$NON-NLS-1$
            }  // if (certmgmtpolicy)

        } catch (CLIInvalidArgumentException e) {
            // An invalid argument is echoed back inside the localized message and gives exit code
            // 1.
            client_stderr.write(commonResources.getTString("usage.err.InvalidCmdOpt", new String [] {e.getInvalidArg().toString()}));  //$NON-NLS-1$
            if (LOGGER.isLoggable(Level.FINER)) {
                LOGGER.exiting(CLASS_NAME,methodName, 1);
            }
            return 1;
        } catch (CLINoValueGivenToOptionException e) {
            // An option that needs a value but has none also gives exit code 1, naming the option.
            client_stderr.write(commonResources.getTString("usage.err.NoValueGivenToOption", new String [] {e.getInvalidArg().toString()}));  //$NON-NLS-1$
            if (LOGGER.isLoggable(Level.FINER)) {
                LOGGER.exiting(CLASS_NAME,methodName, 1);
            }
            return 1;
        } catch (CLIOptionNotInUsageException e) {
            // An option outside the usage specs is reported only as a general failure, with exit
            // code 122.
            client_stderr.write(commonResources.getTString("exec.err.GenFailure")); //$NON-NLS-1$
            if (LOGGER.isLoggable(Level.FINER)) {
                LOGGER.exiting(CLASS_NAME,methodName, 122);
            }
            return  122;
        } catch (Exception e) {
                // The localized exception message is appended to POLCHANGEFAIL for the client, and
                // both message forms are logged at FINEST.
                retVal = 56;
                LOGGER.finest("In config cli     "+e.getMessage()+"   "+e.getLocalizedMessage());
                client_stderr.write(cfgbundleResources.getTString("POLCHANGEFAIL")+e.getLocalizedMessage()); //$NON-NLS-1$
            }

        // Only the missing-service branch and the generic catch reach this exit; every other path
        // returns inside the try.
        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.exiting(CLASS_NAME,methodName, retVal);
        }
        return retVal;
    }

    /**
     * Builds the long usage by joining six bundle entries in order: main header, synopsis,
     * description, implicit option, explicit option and trailer. The main header and description
     * each get dirStdName as their single argument.
     */
    private String cfgcertpolicyManPage( Locale locale, ResourceBundleLoader cfgbundleResources) 
    {
        String dirStdName ="ISD"; 

        if (LOGGER.isLoggable(Level.FINEST)) {
            LOGGER.finest(dirStdName);
        }
        StringBuffer sb=new StringBuffer(cfgbundleResources.getTString("manpage.cfgcertpolicy.header.main",new String[] {dirStdName}));
        sb.append(cfgbundleResources.getTString("manpage.cfgcertpolicy.header.synopsis"));
        sb.append(cfgbundleResources.getTString("manpage.cfgcertpolicy.header.description", new String[] {dirStdName}));
        sb.append(cfgbundleResources.getTString("manpage.cfgcertpolicy.option.implicit"));
        sb.append(cfgbundleResources.getTString("manpage.cfgcertpolicy.option.explicit"));
        sb.append(cfgbundleResources.getTString("manpage.cfgcertpolicy.trailer"));
        return sb.toString();
    }


}
