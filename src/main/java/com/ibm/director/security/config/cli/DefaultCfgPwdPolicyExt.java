/*
 * Default password-policy extension that is active only when the security configuration's runtime
 * type is exactly STANDALONE. It takes its option list, pre-processing and processing from
 * CfgPwdPolCLIUtils and does nothing in post-processing. Any of the three checked exceptions from
 * processing becomes return code 1.
 */
package com.ibm.director.security.config.cli;

import com.ibm.director.security.cli.services.ICLIExtension;
import com.ibm.director.security.config.SecurityConfigFileReader;
import com.ibm.director.security.config.utils.CfgPwdPolCLIUtils;
import com.ibm.sysmgmt.utils.Copyright;
import com.ibm.usmi.kernel.cli.CLIOptionNotInUsageException;
import com.ibm.usmi.kernel.cli.CLIOptionNotSpecifiedInArgvException;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.List;
import java.util.Locale;

@Copyright("\n\nLicensed Materials - Property of Examplesoft\n\n(C) Copyright Examplesoft 2011 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExamplesoft.\n\n\n")
public class DefaultCfgPwdPolicyExt implements ICLIExtension {
	  /**
	   * Checks if application is standalone.
	   * @return boolean
	   */
	  public boolean isActive() {
		  // The match is exact and case-sensitive; any other runtime type makes this extension
		  // inactive.
		  if (SecurityConfigFileReader.getSecurityConfig().getRuntimeType().equals("STANDALONE")) {
			  return true;
		  } else {
			  return false;
		  }
	  }
	  
	public List<String> processOptions() {
		// Supplies the option specs that ConfigCLI converts to an array for its logging.
		return  CfgPwdPolCLIUtils.getDefaultOptions();
	}

	public int preProcess(Locale locale, List<String> option,
			String[] fileBuffers, PrintWriter stdout, PrintWriter stderr,
			Reader stdin) {
		// A nonzero result here makes ConfigCLI skip process and postProcess.
		return CfgPwdPolCLIUtils.defaultPreProcess(locale, option, fileBuffers, stdout, stderr, stdin);
	}

	public int process(Locale locale, List<String> option, String[] fileBuffers,
			PrintWriter stdout, PrintWriter stderr, Reader stdin) {
		// Starts at 0, but each catch below sets it to 1, giving the same exit codes as the
		// credential extension.
		int retVal = 0;
		try {
			retVal = CfgPwdPolCLIUtils.defaultProcess(locale, option, fileBuffers, stdout, stderr, stdin);
		} catch (CLIOptionNotSpecifiedInArgvException e) {
			// Printed to the JVM's System.err rather than the stderr writer passed in.
			e.printStackTrace();
			retVal = 1;
		} catch (CLIOptionNotInUsageException e) {
			e.printStackTrace();
			retVal = 1;
		} catch (IOException e) {
			e.printStackTrace();
			retVal = 1;
		}
		return retVal;
	}

	/**
	 * Returns 0, so the result of process is what ConfigCLI returns.
	 */
	public int postProcess(Locale locale, List<String> option,
			String[] fileBuffers, PrintWriter stdout, PrintWriter stderr,
			Reader stdin) {
		// do nothing by default
		return 0;
	}
}
