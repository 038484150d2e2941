/*
 * Command extension that gets its options, help check and main step from LsuserCLIUtils. It counts
 * as active only when UserCommonUtils.loadExtension returns true. process traces entry and falls
 * back to exit code 1 when the helper throws; postProcess does nothing and returns 0.
 */
package com.ibm.director.security.usermgmt.cli.impl;

import com.ibm.director.security.cli.services.ICLIExtension;
import com.ibm.director.security.usermgmt.cli.utils.LsuserCLIUtils;
import com.ibm.director.security.usermgmt.cli.utils.UserCommonUtils;
import com.ibm.sysmgmt.utils.Copyright;
import com.ibm.usmi.kernel.cli.CLIOptionNotInUsageException;
import com.ibm.usmi.kernel.cli.CLIOptionNotSpecifiedInArgvException;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

@Copyright("\n\n"
		+ "Licensed Materials - Property of IBM\n\n"
		+ "(C) Copyright IBM Corp. 2011 All Rights Reserved.\n\n"
		+ "US Government Users Restricted Rights - Use, duplication or\n"
		+ "disclosure restricted by GSA ADP Schedule Contract with\n"
		+ "IBM Corp.\n\n\n")

public class DefaultLsuserExt  implements ICLIExtension   {

	private static final String CLASS_NAME = DefaultLsuserExt.class.getName();
	private static final String PACKAGE_NAME = DefaultLsuserExt.class.getPackage().getName();
	/**
	 * Logger.getLogger gives the same object for the same name, so this is the logger shared by
	 * the package.
	 */
	private static final Logger LOGGER = Logger.getLogger( PACKAGE_NAME);
	
	
	@Override
	public boolean isActive()
	{
	 	// Whether a registry lookup such as ConfigCLIUtils.getCLIExtension hands out this instance
	 	// depends on this value.
	 	return UserCommonUtils.loadExtension()  ;
	}
	
	@Override
	public List<String> processOptions() {
		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.entering(CLASS_NAME, "processOptions");
		}
		// The helper's list is returned directly; only entry is traced.
		return LsuserCLIUtils.getDefaultOptions();
	}
	
	 /* (non-Javadoc)
	 * @see com.ibm.director.security.cli.services.ICLIExtension#preProcess(java.util.Locale, java.util.List, java.lang.String[], java.io.PrintWriter, java.io.PrintWriter, java.io.Reader)
	 */
	@Override
	public int preProcess(Locale locale, List<String> option, String[] fileBuffers, PrintWriter stdout, PrintWriter stderr, Reader stdin) {	
		// The helper decides the help-check code, and it is passed back unchanged.
		return LsuserCLIUtils.defaultPreProcess(locale, option, fileBuffers,stdout, stderr, stdin);
	}
	

	/*
	 * (non-Javadoc)
	 * @see com.ibm.director.security.cli.services.ICLIExtension#process(java.util.Locale, java.util.List, java.lang.String[], java.io.PrintWriter, java.io.PrintWriter, java.io.Reader)
	 */
	@Override
	public int process(Locale locale, List<String> option, String[] fileBuffers, PrintWriter stdout, PrintWriter stderr, Reader stdin) {
		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.entering(CLASS_NAME, "process");
		}
		// Default exit code when the helper throws one of the caught exceptions; a normal return
		// replaces it.
		int retVal = 1;
		try {
			retVal = LsuserCLIUtils.defaultProcess(locale, option, fileBuffers,stdout, stderr, stdin);
		} catch (CLIOptionNotInUsageException e) {
			// printStackTrace prints to System.err, bypassing the stderr writer supplied by the
			// caller.
			e.printStackTrace();
		}
		catch (CLIOptionNotSpecifiedInArgvException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		return retVal;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.director.security.cli.services.ICLIExtension#postProcess(java.util.Locale, java.util.List, java.lang.String[], java.io.PrintWriter, java.io.PrintWriter, java.io.Reader)
	 */
	@Override
	public int postProcess(Locale locale, List<String> option,  String[] fileBuffers, PrintWriter stdout,PrintWriter stderr, Reader stdin) {
		// Nothing to release; always 0.
		return 0;
	}	
	
	
}
