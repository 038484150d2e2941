/*
 * Adapts the group-listing command to the CLI extension interface by handing each phase to
 * LsuserGroupCLIUtils. processOptions supplies the option list, and preProcess and process pass
 * every argument through unchanged and return that utility's code. postProcess does no work.
 * Whether the extension is active comes from UserCommonUtils.loadExtension, the same check every
 * extension in this package makes.
 */
package com.ibm.director.security.usermgmt.cli.impl;

import com.ibm.director.security.cli.services.ICLIExtension;
import com.ibm.director.security.usermgmt.cli.utils.LsuserGroupCLIUtils;
import com.ibm.director.security.usermgmt.cli.utils.UserCommonUtils;
import com.ibm.sysmgmt.utils.Copyright;
import com.ibm.usmi.kernel.cli.CLIOptionNotInUsageException;
import com.ibm.usmi.kernel.cli.CLIOptionNotSpecifiedInArgvException;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.List;
import java.util.Locale;
import java.util.logging.Logger;

/**
 * Plugin to list user groups.
 */
@Copyright("\n\n" +
			"Licensed Materials - Property of IBM\n\n" +
			"(C) Copyright IBM Corp. 2011 All Rights Reserved.\n\n" +
			"US Government Users Restricted Rights - Use, duplication or\n" +
			"disclosure restricted by GSA ADP Schedule Contract with\n" +
			"IBM Corp.\n\n\n")

public class DefaultLsuserGroupExt implements ICLIExtension {
	private static final String CLASS_NAME = DefaultLsuserGroupExt.class.getName();
	private static final String PACKAGE_NAME = DefaultLsuserGroupExt.class.getPackage().getName();
	/**
	 * Keyed by package name, so Logger.getLogger hands every extension in this package the same
	 * logger instance.
	 */
	private static final Logger LOGGER = Logger.getLogger(PACKAGE_NAME);

	@Override
	public boolean isActive() {
		return UserCommonUtils.loadExtension();
	}

	@Override
	public List<String> processOptions() {
		return LsuserGroupCLIUtils.getDefaultOptions();

	}

	@Override
	public int preProcess(Locale locale, List<String> option, String[] fileBuffers, PrintWriter stdout, PrintWriter stderr,
			Reader stdin) {
		return LsuserGroupCLIUtils.defaultPreProcess(locale, option, fileBuffers, stdout, stderr, stdin);
	}

	@Override
	public int process(Locale locale, List<String> option, String[] fileBuffers, PrintWriter stdout,
			PrintWriter stderr, Reader stdin) {
		// Starts at 1 so that a caught exception still yields a nonzero result. For example, an
		// IOException thrown from defaultProcess skips the assignment and 1 is returned, while a
		// normal return of 0 replaces it.
		int retVal = 1;
		try {
			retVal = LsuserGroupCLIUtils.defaultProcess(locale, option, fileBuffers, stdout, stderr, stdin);
		} catch (CLIOptionNotSpecifiedInArgvException e) {
			// The no-argument printStackTrace writes to System.err, not to the stderr writer
			// passed in. Unchecked exceptions are not caught here and reach the caller.
			e.printStackTrace();
		} catch (CLIOptionNotInUsageException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return retVal;
	}

	@Override
	public int postProcess(Locale locale, List<String> option, String[] fileBuffers, PrintWriter stdout,
			PrintWriter stderr, Reader stdin) {
		// Performs nothing after processing and reports 0 in every case.
		return 0;
	}
}
