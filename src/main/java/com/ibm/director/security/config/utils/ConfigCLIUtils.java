/*
 * Static helpers for a command's extension: one option spec, a help check run before processing, a
 * step that prints a localized usage text, a final step that does nothing, and a lookup of
 * ICLIExtension objects in the Eclipse extension registry. The three step methods share only the
 * static option array and the logger. Each loads its own resource bundle, so none depends on state
 * left by another.
 */
package com.ibm.director.security.config.utils;

import com.ibm.director.security.cli.services.ICLIExtension;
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

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

@Copyright("\n\n" +
"Licensed Materials - Property of IBM\n\n" +
"(C) Copyright IBM Corp. 2011 All Rights Reserved.\n\n" +
"US Government Users Restricted Rights - Use, duplication or\n" +
"disclosure restricted by GSA ADP Schedule Contract with\n" +
"IBM Corp.\n\n\n")

public class ConfigCLIUtils {

	// Fully qualified class name, used for tracing
	private static final String CLASS_NAME = ConfigCLIUtils.class.getName();

	// Package name, used as the logger name
	private static final String PACKAGE_NAME = ConfigCLIUtils.class.getPackage().getName();

	// Logger for the package
	private static final Logger LOGGER = Logger.getLogger(PACKAGE_NAME);

	/**
	 * Serves both as the parser spec in defaultPreProcess and as the list getDefaultOptions hands
	 * out, so an edit here changes both.
	 */
	private static final String[] DEFAULT_OPTIONS = { "h|?", "help", "l=", "e" ,"d","x=","r="};

	/**
	 * CLI/NLS File
	 */
	private static final String COMMON_RESOURCE_BUNDLE = "com.ibm.usmi.kernel.cli.nls.CLICommon";
	
	

	/**
	 * The list wraps the static array instead of copying it. It is fixed-size, and set would
	 * overwrite DEFAULT_OPTIONS for every later caller.
	 */
	public static List<String> getDefaultOptions() {
		return Arrays.asList(DEFAULT_OPTIONS);
	}

	/**
	 * Returns 0 without parsing unless -h or -? is an exact element of the list. With one, e.g.
	 * ["-h"], the list is parsed against DEFAULT_OPTIONS and the code from
	 * CommonUtilities.getWrongOptionsError is returned. An invalid argument or a missing option
	 * value prints a localized message and yields 1, and an option outside the usage yields 122.
	 */
	public static int defaultPreProcess (Locale locale, List<String> option,
			String[] fileBuffers, PrintWriter stdout, PrintWriter stderr, Reader stdin) {
		final String METHOD_NAME = "defaultPreProcess";
		if (LOGGER.isLoggable(Level.FINER)){
			LOGGER.entering(CLASS_NAME, "defaultPreProcess");
		}	
		int retVal = 0;
		if (option.contains("-h") || option.contains("-?")) {
			CLIGetOpts options = new CLIGetOpts(DEFAULT_OPTIONS);
			ResourceBundleLoader commonResources = 
				CommonUtilities.getResourceBundleLoader(locale,COMMON_RESOURCE_BUNDLE, stderr);

			try {
			    // The parser takes an array, so the list is copied into one of matching size.
			    options.parseCommandLine(option.toArray(new String[option.size()]));
			    retVal = CommonUtilities.getWrongOptionsError(options,	commonResources, stderr);
			} catch (CLIInvalidArgumentException e1) {
				stderr.write(commonResources.getTString("usage.err.InvalidCmdOpt", new String[] { e1.getInvalidArg() }));
				return 1;
			} catch (CLINoValueGivenToOptionException e1) {
				stderr.write(commonResources.getTString("usage.err.NoValueGivenToOption", new String[] { e1.getInvalidArg() }));
				return 1;
			} catch (CLIOptionNotInUsageException e1) {
				stderr.write(commonResources.getTString("exec.err.GenFailure"));
				if (LOGGER.isLoggable(Level.FINER)){
					LOGGER.exiting(CLASS_NAME, "defaultPreProcess", 122);
				}	
				return 122;
			}
			// A result of 1 returns here so that the exit is traced at FINER; any other value
			// falls through unchanged.
			if (retVal == 1){ 
				if (LOGGER.isLoggable(Level.FINER)){
					LOGGER.exiting(CLASS_NAME, "defaultPreProcess", 1);
				}	
				return 1;
			}
		}
		return retVal;
	}

	/**
	 * Ignores the options and always writes the usage.display.cfgpwdpolicy text to stdout. It then
	 * returns 29 if the bundle reports the locale as not valid, else 0, so the text appears even
	 * when 29 is returned.
	 */
	public static int defaultProcess (Locale locale, List<String> option,
			String[] fileBuffers, PrintWriter stdout, PrintWriter stderr, Reader stdin) 
	throws CLIOptionNotSpecifiedInArgvException, CLIOptionNotInUsageException, IOException {

		String METHOD_NAME = "defaultProcess";
		if (LOGGER.isLoggable(Level.FINER)){
			LOGGER.entering(CLASS_NAME, "defaultProcess");
		}
		int retVal = 0;

		ResourceBundleLoader configcliResources =CommonUtilities.getResourceBundleLoader(locale, "com.ibm.director.security.nls.CLICfgBundle", stderr);
		stdout.write(configcliResources.getTString("usage.display.cfgpwdpolicy"));
		// display locale is invalid
		if (retVal == 0 && !configcliResources.isLocaleValid()){
			retVal = 29;
		}
		if (LOGGER.isLoggable(Level.FINER)){
			LOGGER.exiting(CLASS_NAME, "defaultProcess", retVal);
		}	
		return retVal;		
		}
	
    public static int defaultPostProcess (Locale locale, List<String> option, PrintWriter stdout,
            PrintWriter stderr, Reader stdin) {
        return 0;
    }

	
	/**
	 * Walks every configuration element of every extension on the extension point and instantiates
	 * the class attribute of each element whose cli attribute equals cliName (case-sensitive). It
	 * returns the first instance that reports itself active. If matches were created but none was
	 * active, the last one created is still returned; null means none was created, including when
	 * the point is absent.
	 */
	public static ICLIExtension getCLIExtension(String cliName)
	{
		final String METHOD_NAME = "getCLIExtension";
		if( LOGGER.isLoggable(Level.FINEST) )
			LOGGER.entering(CLASS_NAME, METHOD_NAME);
		ICLIExtension service = null;
		IExtensionRegistry reg = Platform.getExtensionRegistry();
		IExtensionPoint extPoint = reg.getExtensionPoint("com.ibm.director.security.CLIExtension");
		if(extPoint != null)
		{
			IExtension [] ext = extPoint.getExtensions();
			if( LOGGER.isLoggable(Level.FINEST) )
				LOGGER.logp(Level.FINEST,CLASS_NAME, METHOD_NAME,"Number of Registry extensions for 'com.ibm.director.security.CLIExtension' is " + ext.length);
					
		      for(int i = 0; i < ext.length; i++){
		                
		                IConfigurationElement[] ice = ext[i].getConfigurationElements();
		               
		                for (int j = 0; j < ice.length; j++){
		                	String cli = ice[j].getAttribute("cli");
		                	LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME,"attr name " + ice[j].getAttribute("cli"));
		                	LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME,"attr name " + ice[j].getAttribute("class"));
		                	if(cli.equals(cliName)){
		                    	try {
									// A new instance is created on each call. A class that does
									// not implement ICLIExtension fails the cast with a
									// ClassCastException, which is not caught here.
									service = (ICLIExtension) ice[j].createExecutableExtension("class");
									// An inactive instance lets the scan continue, so registry
									// order picks among several active matches.
									if(!service.isActive())
										continue;
									else
										return service;
								} catch (CoreException e) {
									// Creation failures are logged only at FINEST, and the scan
									// moves on to the next element.
									LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "exception  " + e.getLocalizedMessage());
								}
		                    }
		                }
		      }			
		}else
			LOGGER.logp(Level.WARNING,CLASS_NAME, METHOD_NAME,"The extension point was not found com.ibm.director.security.CLIExtension");
			
		return service;
	}
 	
}
