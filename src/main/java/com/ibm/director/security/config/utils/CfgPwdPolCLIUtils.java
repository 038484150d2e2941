/*
 * Implements a password-policy configuration command through three CLI hooks. defaultPreProcess
 * parses the arguments against DEFAULT_OPTIONS, prints short or long help, and checks that -e and
 * -d are not both given, returning 1 when processing may continue. defaultProcess parses the same
 * arguments again and fetches the current enterprise PasswordRule from the password policy
 * service. With no options it prints that rule; otherwise it lays the given options over it and
 * stores the resulting rule. defaultPostProcess does nothing, and getCLIExtension looks up an
 * action plugin in the Eclipse extension registry.
 */
package com.ibm.director.security.config.utils;

import com.ibm.director.security.Activator;
import com.ibm.director.security.cli.services.ICLIExtension;
import com.ibm.director.security.config.PasswordRule;
import com.ibm.director.security.config.services.IPasswordPolicyService;
import com.ibm.director.security.usermgmt.utils.CommonUtils;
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
import java.io.PrintWriter;
import java.io.Reader;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

@Copyright("\n\n" + "Licensed Materials - Property of IBM\n\n"
        + "(C) Copyright IBM Corp. 2011, 2013 All Rights Reserved.\n\n"
        + "US Government Users Restricted Rights - Use, duplication or\n"
        + "disclosure restricted by GSA ADP Schedule Contract with\n"
        + "IBM Corp.\n\n\n")
public class CfgPwdPolCLIUtils {
    /**
     * Class and package names used in the entering and exiting log records, and to name the
     * package logger shared below.
     */
    private static final String CLASS_NAME = CfgPwdPolCLIUtils.class.getName();
    private static final String PACKAGE_NAME = CfgPwdPolCLIUtils.class.getPackage().getName();
    // Define the logger
    private static final Logger LOGGER = Logger.getLogger(PACKAGE_NAME);
    /**
     * Option table shared by both parsers; the entries ending in = (length, expdate, alg) are the
     * ones whose values defaultProcess reads with argumentValue, while the rest act as flags.
     */
    private static final String[] DEFAULT_OPTIONS = { "l|length=", "e|enable","d|disable", "x|expdate=", "c|allowchar",
	    "n|allownum", "u|uppercase","a|alg=", "h|?", "help", };

    /**
     * Bundle for the shared CLI messages; defaultPreProcess spells the same name inline instead of
     * using this field.
     */
    private static final String COMMON_RESOURCE_BUNDLE = "com.ibm.usmi.kernel.cli.nls.CLICommon";

    /**
     * Arrays.asList gives a fixed-size list backed by DEFAULT_OPTIONS itself, so add and remove
     * throw and set writes through to the shared array.
     */
    public static List<String> getDefaultOptions() {
	return Arrays.asList(DEFAULT_OPTIONS);
    }

    /**
     * Checks the arguments before defaultProcess runs. A result of 1 means continue; any other
     * value is the exit code: 0 after help, 29 after help with an invalid locale, 122 or 1 after
     * parse errors, or the value of the exclusivity check.
     */
    public static int defaultPreProcess(Locale locale, List<String> option, String[] fileBuffers, PrintWriter stdout,
	    PrintWriter stderr, Reader stdin) {
	final String METHOD_NAME = "defaultPreProcess";
        if (LOGGER.isLoggable(Level.FINER))
           LOGGER.entering(CLASS_NAME, METHOD_NAME);
	if (LOGGER.isLoggable(Level.FINEST)) {
	    for (int i = 0; i < option.size(); i++) {
		LOGGER.finest(option.get(i));
	    }
	}
	// Stays 0 unless help is shown with an invalid locale, in which case it becomes 29.
	int retVal = 0;
	String exclusiveOpts;
	// A fresh parser for each call; it holds the parse state that argumentGiven queries below.
	CLIGetOpts options = new CLIGetOpts(DEFAULT_OPTIONS);
	ResourceBundleLoader commonResources = CommonUtilities.getResourceBundleLoader(locale,
		"com.ibm.usmi.kernel.cli.nls.CLICommon", stderr);
	ResourceBundleLoader configcliResources = CommonUtilities.getResourceBundleLoader(locale,
		"com.ibm.director.security.nls.CLICfgBundle", CfgPwdPolCLIUtils.class.getClassLoader(), stderr);
	try {
	    // Convert List<String> -> String[]
	    String[] user_input_list = new String[option.size()];
	    for (int i = 0; i < user_input_list.length; i++) {
		user_input_list[i] = option.get(i);
	    }

	    // Parsing records in options which options were given, and the help and exclusivity checks
	    // below depend on it.
	    user_input_list = options.parseCommandLine(user_input_list);

		// Scans the raw list, not the parsed one, for each of -e, -d, -c and -n that is followed
		// by another token, and passes that token to validateOption. On failure an invalid-option
		// message is written and the scan goes on.
		for(int i=0;i<option.size();i++){
			String	str =	option.get(i);
		if(str.equals("-e")){
			
			 if(i+1 < option.size()){
			
				String	tmp = option.get(i+1);
			
				if(!validateOption(tmp,options,stderr)){
					stderr.write(commonResources.getTString("usage.err.InvalidCmdOpt", new String[] { "-e" }));
					if (LOGGER.isLoggable(Level.FINER))
					LOGGER.exiting(CLASS_NAME, METHOD_NAME, 1);
					
				}
			}
			}
			if(str.equals("-d")){
			
			 if(i+1 < option.size()){
			
				String	tmp = option.get(i+1);
			
				if(!validateOption(tmp,options,stderr)){
					stderr.write(commonResources.getTString("usage.err.InvalidCmdOpt", new String[] { "-d" }));
					if (LOGGER.isLoggable(Level.FINER))
					LOGGER.exiting(CLASS_NAME, METHOD_NAME, 1);
					
				}
			}
			}
		if(str.equals("-c")){
			
			 if(i+1 < option.size()){
			
				String	tmp = option.get(i+1);
			
				if(!validateOption(tmp,options,stderr)){
					stderr.write(commonResources.getTString("usage.err.InvalidCmdOpt", new String[] { "-c" }));
					if (LOGGER.isLoggable(Level.FINER))
					LOGGER.exiting(CLASS_NAME, METHOD_NAME, 1);
					
				}
			}
			}
			if(str.equals("-n")){
			
			 if(i+1 < option.size()){
			
				String	tmp = option.get(i+1);
			
				if(!validateOption(tmp,options,stderr)){
					stderr.write(commonResources.getTString("usage.err.InvalidCmdOpt", new String[] { "-n" }));
					if (LOGGER.isLoggable(Level.FINER))
					LOGGER.exiting(CLASS_NAME, METHOD_NAME, 1);
					
				}
			}
			}
			
	}
			

	    // Process Help Options (-h/-?)
	    if (options.argumentGiven("h") || options.argumentGiven("?")) {
		stdout.write(configcliResources.getTString("usage.display.cfgpwdpolicy"));

		// 29 replaces only a success code, so the help text is still shown when the locale is
		// invalid.
		if (retVal == 0 && commonResources.isLocaleValid() == false)
		    // Locale passed in with incorrect value.
		    retVal = 29;
	    if (LOGGER.isLoggable(Level.FINER))
	       LOGGER.exiting(CLASS_NAME, METHOD_NAME, retVal);
		return retVal;
		}

	    // Process Long Help Options (-help)
	    if (options.argumentGiven("help")) {
		stdout.write(defaultcfgpwdPolicyManPage(locale, configcliResources));

		if (retVal == 0 && commonResources.isLocaleValid() == false)
		    // Locale passed in with incorrect value.
		    retVal = 29;
	    if (LOGGER.isLoggable(Level.FINER))
	       LOGGER.exiting(CLASS_NAME, METHOD_NAME, retVal);
		return retVal;
	    }

	    // The order matches exclusiveOpts: index 0 is -e and index 1 is -d.
	    boolean[] isOptionSpecified = { options.argumentGiven("e"), options.argumentGiven("d")};

	    // Exclusive check -e, -d
	    exclusiveOpts = "-e,-d";
	    // A result of 1 from checkIfExclusive lets preprocessing continue; any other value ends it
	    // and becomes the exit code.
	    if ((retVal = CommonUtilities.checkIfExclusive(isOptionSpecified, exclusiveOpts, commonResources, stderr)) != 1)
		return retVal;

	} catch (CLIOptionNotInUsageException e) {
	    stderr.write(commonResources.getTString("exec.err.GenFailure"));
	    if (LOGGER.isLoggable(Level.FINER))
		LOGGER.exiting(CLASS_NAME, METHOD_NAME, 122);
	    // 122 marks a general failure, distinct from the usage-error code 1 used below.
	    return 122;

	} catch (CLIInvalidArgumentException e) {
	    stderr.write(commonResources.getTString("usage.err.InvalidCmdOpt",
		    new String[] { e.getInvalidArg().toString() }));
	    if (LOGGER.isLoggable(Level.FINER))
		LOGGER.exiting(CLASS_NAME, METHOD_NAME, 1);
	    return 1;
	} catch (CLINoValueGivenToOptionException e) {
	    stderr.write(commonResources.getTString("usage.err.NoValueGivenToOption",
		    new String[] { e.getInvalidArg().toString() }));
	    if (LOGGER.isLoggable(Level.FINER))
		LOGGER.exiting(CLASS_NAME, METHOD_NAME, 1);
	    return 1;
	}
    // All preprocessing checks are OK
    LOGGER.exiting(CLASS_NAME, METHOD_NAME, 1);
    return 1;
}

    /**
     * This is the 'default' implementation of the main workhorse of the proxy
     * CLI command.
     * 
     */
    public static int defaultProcess(Locale locale, List<String> option, String[] fileBuffers, PrintWriter stdout,
	    PrintWriter stderr, Reader stdin) throws CLIOptionNotSpecifiedInArgvException,
	    CLIOptionNotInUsageException, IOException {
	final String METHOD_NAME = "defaultProcess";
	int retVal = 0;

	// Instantiate action plugin
	getCLIExtension(METHOD_NAME);

	if (LOGGER.isLoggable(Level.FINER))
	    LOGGER.entering(CLASS_NAME, METHOD_NAME);
	if (LOGGER.isLoggable(Level.FINEST)) {
	    for (int i = 0; i < option.size(); i++)
		LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, option.get(i));
	}

	CLIGetOpts options = new CLIGetOpts(DEFAULT_OPTIONS);
	ResourceBundleLoader commonResources = CommonUtilities.getResourceBundleLoader(locale,
		COMMON_RESOURCE_BUNDLE, stderr);
	ResourceBundleLoader configcliResources = CommonUtilities.getResourceBundleLoader(locale,
		"com.ibm.director.security.nls.CLICfgBundle", CfgPwdPolCLIUtils.class.getClassLoader(), stderr);
	PasswordRule curule=null;
	// The service is used twice: here to read the current rule, and at the end to store its
	// replacement. Each setting not given on the command line falls back to this rule's value.
	IPasswordPolicyService passpol = Activator.getPasswordPolicyService();
	curule= passpol.getEnterprisePasswordRule();

	LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME,"Got current rule");
    try {    
		// Convert List<String> -> String[]
	    String[] user_input_list = new String[option.size()];
	    for (int i = 0; i < user_input_list.length; i++) {
		user_input_list[i] = option.get(i);
	    }
	    // Parsed again because options is a new instance; no parse state carries over from
	    // defaultPreProcess.
	    user_input_list = options.parseCommandLine(user_input_list);
	    // -h, -? and --help only show the usage (defaultPreProcess)
	    if (options.argumentGiven("h") || options.argumentGiven("help")) {
		return retVal;
	    }
	    /* Print status */
	    if (options.getNumOptionsGiven() == 0) {
	    	
	       // With no options the command only reports the current rule: enabled state, expiration
	       // days on appliances, minimum length, the character rules found in its regex string,
	       // and the algorithm.
	       if (curule.isEnabled()) {
		   stdout.write(configcliResources
		       .getTString("PASSPOLEN"));
	       } else {
		   stdout.write(configcliResources
		       .getTString("PASSPOLDIS"));
	       }
	       // Expiration days are shown, and later applied, only when the OS type is Appliance.
	       if (CommonUtils.getOSType().equals("Appliance")) {
		  stdout.write(configcliResources
		      .getTString("PASSPOLEXPDAYS")
		      + " "
		      + curule.getExipirationDays() + "\n");
	       }
	       stdout.write(configcliResources
		       .getTString("PASSPOLPASSLENGTH")
		       + " "
		       + curule.getMinLength()
		       + "\n");
	       stdout.write(configcliResources
		       .getTString("PASSPOLREGEX")
		       + " ");
	       // The regex string holds flags such as Char/=true, and each rule message is printed
	       // only when its flag is true.
	       String regx = curule.getRegx();
	       if (regx.contains("Char/=true")) {
		   stdout.write(configcliResources
		       .getTString("CHAR.RULE.ENABLED"));
	       }
	       if (regx.contains("Number/=true")) {
		   stdout.write(configcliResources
		       .getTString("NUNBER.RULE.ENABLED"));
	       }
	       if (regx.contains("UpperCase/=true")) {
		   stdout.write(configcliResources
		       .getTString("UPPERCASE.RULE.ENABLED")
		       + "\n");
	       }
	   // A rule with no stored algorithm is reported as aes.
	   if (curule.getAlgorithm() == null){
		stdout.write(configcliResources.getTString("ALG") + " aes" + "\n");
		return retVal;
	       }
	   stdout.write(configcliResources.getTString("ALG") + " " + curule.getAlgorithm() + "\n");
	       return retVal;
	    }
	    if (LOGGER.isLoggable(Level.FINEST)) 
	    LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME,"1a");
	    // Raw option values, parsed to int further down so that a bad number can be reported for
	    // its own option.
	    String length = null, days = null;
	    if (options.argumentGiven("l")) {
		length = options.argumentValue("l");
	    }
	    if (options.argumentGiven("x")) {
		days = options.argumentValue("x");
	    }
	    boolean enable;
	    // Starts from the current state; -e sets it to true and -d to false, and -d wins if both
	    // get this far.
	    enable = curule.isEnabled();
	    

	    if (options.argumentGiven("e")) {
		enable = true;
	    }
	    if (options.argumentGiven("d")) {
		enable = false;
	    }

	    // Each flag is turned on by its option or kept from the current regex. No option turns a
	    // flag off, so -c, -n and -u can only add rules.
	    boolean allowchar = false,allownum = false,allowupper = false;

	    if (options.argumentGiven("c")) {
		allowchar = true;
	    } else {
	    	if (curule.getRegx().contains("Char/=true")) {
	    		allowchar = true;
	    	}
	    	else
	    		allowchar = false;
	    	
	    }

	    if (options.argumentGiven("n")) {
		allownum = true;
	    } else {
	    	if (curule.getRegx().contains("Number/=true")) {
	    		allownum = true;
	    	}
	    	else
	    		allownum = false;
	    }

	    if (options.argumentGiven("u")) {
		allowupper = true;
	    } else {
	    	if (curule.getRegx().contains("UpperCase/=true")) {
	    		allowupper = true;
	    	}
	    	else
	    		allowupper = false;
	    }
	    // Rebuilds the regex in a fixed order. For example, with -c given, a current rule
	    // containing Number/=true and no UpperCase/=true, and neither -n nor -u given, the result
	    // is Char/=true,Number/=true,UpperCase/=false.
	    String regex= null;
	    
	    if (allowchar) regex = "Char/=true,"; else regex = "Char/=false,";
	    if (allownum) regex = regex + "Number/=true,"; else regex = regex +"Number/=false,";

	    if (allowupper) regex = regex +"UpperCase/=true"; else regex = regex +"UpperCase/=false";
	
	    String alg=null;
	    if (options.argumentGiven("a")) {
    		 alg = options.argumentValue("a");
    		 if (LOGGER.isLoggable(Level.FINEST)) {
    		 LOGGER.finest( CLASS_NAME + " " + METHOD_NAME +  "  "+alg);
    		 }
    		 // The name must equal one of the service's supported algorithm names exactly, which
    		 // is a case-sensitive match; t changes from -1 to 0 on any match.
    		 String[] alglist = passpol.getSupportedCryptoAlgorithms();
    		 int t = -1;
    		 for (int i=0; i < alglist.length;i++)  if (alg.equals(alglist[i])) t = 0;
    		 if (t<0) {
    			 if (LOGGER.isLoggable(Level.FINEST)) {
        		 LOGGER.finest( CLASS_NAME + " " + METHOD_NAME +  "  "+alg);
    			 }
    			 stderr.write(commonResources.getTString("usage.err.InvalidCmdOpt", new String[] { "algorithm" }));
    		// Returns before the rule is stored, so a rejected algorithm leaves the policy
    		// unchanged.
    		return 1;
    			 
    		 }
	    }
	    
	    // Without -a the current algorithm is kept, which may be null.
	    if (alg==null) alg = curule.getAlgorithm();

	   
	    
	    // exday stays 0 on systems other than Appliance, so there the new rule is stored with zero
	    // expiration days.
	    int len,exday;
	    len = exday =0;
	    // A value that is not a number, such as -l abc, is rethrown as CLIInvalidArgumentException
	    // and reported by the outer catch with exit code 1.
	    try {
	    	if (options.argumentGiven("l")) {
	    		len = Integer.parseInt(length);
	    	} else { 
	    		len = curule.getMinLength();
	    	} 
	    }catch (NumberFormatException e) {
	    	throw new CLIInvalidArgumentException(commonResources.getTString("usage.err.InvalidCmdOpt"),
					    "length");
	    }
	    // Same conversion for -x, but it is only attempted on appliances; elsewhere a bad -x value
	    // is never parsed.
	    try {
	    	if (CommonUtils.getOSType().equals("Appliance")) {
	    		if (options.argumentGiven("x")) {
	    			exday = Integer.parseInt(days);
	    		} else {
	    			exday = curule.getExipirationDays();
	    		}
	    	}
	    } catch (NumberFormatException e) {
	    	throw new CLIInvalidArgumentException(commonResources.getTString("usage.err.InvalidCmdOpt"),
					    "expirydays");
	    }
	    if (LOGGER.isLoggable(Level.FINEST)) {
	    LOGGER.finest("Invoking setting of rule length :" +len);
	    LOGGER.finest("Invoking setting of rule regex :" +regex);
	    LOGGER.finest("Invoking setting of rule exday :" +exday);
	    LOGGER.finest("Invoking setting of rule alg :" + alg);
	    LOGGER.finest("Invoking setting of rule enabled :" +enable);
	    }
	    // All five fields are resolved by this point, so the stored rule replaces the old one as a
	    // whole.
	    PasswordRule newule = new PasswordRule(len, regex,exday, alg, enable);
	    passpol.setEnterprisePasswordRule(newule);

	    // The rule is already stored when 29 is set, so an invalid locale does not undo the
	    // change.
	    if (retVal == 0 && commonResources.isLocaleValid() == false)
	    	// Locale passed in with incorrect value.
	    	retVal = 29;

  } catch (CLIInvalidArgumentException e) {
	    stderr.write(commonResources.getTString("usage.err.InvalidCmdOpt",
		    new String[] { e.getInvalidArg().toString() }));
	    if (LOGGER.isLoggable(Level.FINER))
		LOGGER.exiting(CLASS_NAME, METHOD_NAME, 1);
	    return 1;
	} catch (CLINoValueGivenToOptionException e) {
	    stderr.write(commonResources.getTString("usage.err.NoValueGivenToOption",
		    new String[] { e.getInvalidArg().toString() }));
	    if (LOGGER.isLoggable(Level.FINER))
		LOGGER.exiting(CLASS_NAME, METHOD_NAME, 1);
	    return 1;
	}
  

	if (LOGGER.isLoggable(Level.FINER))
	    LOGGER.exiting(CLASS_NAME, METHOD_NAME, retVal);
	return retVal;
    }

    /**
     * This is the 'default' implementation of the post processor hook on the
     * CLI command.
     * 
     */
    public static int defaultPostProcess(Locale locale, List<String> option, PrintWriter stdout, PrintWriter stderr,
	    Reader stdin) {
	// No post-processing is done; the result is always 0.
	return 0;
    }

    /**
     * Find the action plugin that executes the command.
     * 
     * @param cliName
     * @return <tt>ICLIExtension</tt> for the current CLI if successful.
     *         <tt>null</tt> if failed.
     */
    public static ICLIExtension getCLIExtension(String cliName) {

	final String METHOD_NAME = "getCLIExtension";
	if (LOGGER.isLoggable(Level.FINER)) {
	    LOGGER.entering(CLASS_NAME, METHOD_NAME);
	    LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "cli name :" + cliName);
	}

	ICLIExtension service = null;
	// Walks every configuration element of every extension of the CLIExtension point and compares
	// its cli attribute with cliName.
	IExtensionRegistry reg = Platform.getExtensionRegistry();
	IExtensionPoint extPoint = reg.getExtensionPoint("com.ibm.director.security.CLIExtension");
	if (extPoint != null) {
	    IExtension[] ext = extPoint.getExtensions();
	    if (LOGGER.isLoggable(Level.FINEST))
		LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME,
			"Number of Registry extensions for 'com.ibm.director.security.CLIExtension' is " + ext.length);

	    for (int i = 0; i < ext.length; i++) {
		IConfigurationElement[] ice = ext[i].getConfigurationElements();

		for (int j = 0; j < ice.length; j++) {
		    String cli = ice[j].getAttribute("cli");
		    LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "attr name " + ice[j].getAttribute("cli"));
		    LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "attr name " + ice[j].getAttribute("class"));
		    if (cli.equals(cliName)) {
			try {
			    // An instance is created for each match. An inactive one is skipped but stays in
			    // service, and a CoreException is only logged, so the search goes on.
			    service = (ICLIExtension) ice[j].createExecutableExtension("class");
			   	if (!service.isActive())
			   		continue;
			   	else {
			   		return service;
			   	}
			} catch (CoreException e) {
			    LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME,
				    "exception  " + e.getLocalizedMessage());

			}
		    }
		}

	    }
	} else {
	    LOGGER.logp(Level.WARNING, CLASS_NAME, METHOD_NAME,
		    "The extension point was not found com.ibm.director.security.CLIExtension");
	}
	// Reached when no active extension matched; the result is null if nothing was created,
	// otherwise the last instance that was successfully created.
	return service;
    }


    /**
     * Builds the long help from bundle entries in a fixed order: header, synopsis, the option
     * entries, then trailer. The full product name for the locale is substituted into the enable
     * and disable entries.
     */
    private static String defaultcfgpwdPolicyManPage(Locale locale, ResourceBundleLoader configcliResources) {
	String dirStdName = BaseOEMProductInfo.getFullProductName(locale);
	StringBuffer sb = new StringBuffer(configcliResources.getTString("manpage.option.cfgpwdpolicy.header.main"));

	sb.append(configcliResources.getTString("manpage.cfgpwdpolicy.header.synopsis"));
	sb.append(configcliResources.getTString("manpage.cfgpwdpolicy.option.enable", new String[] { dirStdName }));
	sb.append(configcliResources.getTString("manpage.cfgpwdpolicy.option.disable", new String[] { dirStdName }));
	sb.append(configcliResources.getTString("manpage.cfgpwdpolicy.option.allowchar"));
	sb.append(configcliResources.getTString("manpage.cfgpwdpolicy.option.allownum"));
	sb.append(configcliResources.getTString("manpage.cfgpwdpolicy.option.length"));
	sb.append(configcliResources.getTString("manpage.cfgpwdpolicy.option.algorithm"));

	sb.append(configcliResources.getTString("manpage.cfgpwdpolicy.trailer"));

	return sb.toString();
    }
	/**
	 * Strips one leading dash and queries the parsed options. The false result comes only from the
	 * catch, for example when charAt(0) fails on an empty token.
	 */
	private static boolean validateOption(String str, CLIGetOpts options, PrintWriter stderr) {
	try {
		
	    if (str.charAt(0) == '-') {
		str = str.substring(1);
	    }
	    if (!options.argumentGiven(str)) {
		return true;
	    }
	    return true;
	} catch (Exception e) {
	    return false;
	}

    }
   

}
