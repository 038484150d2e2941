package com.ibm.director.security.usermgmt.cli;

import com.ibm.director.security.cli.services.ICLIExtension;
import com.ibm.director.security.config.EnumUserRegistryPermissionTypes;
import com.ibm.director.security.config.SecurityConfigFileReader;
import com.ibm.director.security.usermgmt.cli.utils.UserCommonUtils;
import com.ibm.director.security.usermgmt.utils.CommonUtils;
import com.ibm.sysmgmt.utils.Copyright;
import com.ibm.usmi.kernel.cli.CLIOptionNotSpecifiedInArgvException;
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

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/*
 * Command entry points for user group and user operations, plus the helper that
 * looks up the CLI extension that serves each command.
 */
@Copyright("\n\nLicensed Materials - Property of IBM\n\n(C) Copyright IBM Corp. 2011, 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n\n")
public class UserCommands implements
		ICLI {

	private static final String CLASS_NAME = UserCommands.class.getName();
	private static final Logger LOGGER = Logger.getLogger(UserCommands.PACKAGE_NAME);

	private ResourceBundleLoader userbundleResources;
	private ResourceBundleLoader commonResources;

	public int mkusergp(Locale locale, String[] args, String[] fileBuffers, Writer out, Writer err, Reader stdin)
			throws CLIOptionNotSpecifiedInArgvException {
		final String METHOD_NAME = "mkusergp";
		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.entering(CLASS_NAME, METHOD_NAME);
		}

		int retVal = 0;
		PrintWriter client_stdout = new PrintWriter(out);
		PrintWriter client_stderr = new PrintWriter(err);
		commonResources = UserCommonUtils.getCommonResources(locale, client_stderr);
		if (commonResources == null) {
			if (LOGGER.isLoggable(Level.FINER)) {
				LOGGER.exiting(CLASS_NAME, METHOD_NAME, Integer.valueOf(29));
			}
			return 29;
		}

		userbundleResources = UserCommonUtils.getUserResources(locale, client_stderr);
		if (userbundleResources == null) {

			LOGGER.exiting(CLASS_NAME, METHOD_NAME, Integer.valueOf(29));
			return 29;

		}
		// getting service from extension point
		ICLIExtension service = this.getCLIExtension("mkusergp", client_stdout, userbundleResources);
		if (service == null) {// default extension
		} else if (CommonUtils.getOSType() != null && !CommonUtils.getOSType().equals("Linux") && !CommonUtils.getOSType().equals("Appliance")) {
			// only Linux and the appliance are supported

			LOGGER.finest("OS TYPE:----- " + CommonUtils.getOSType());

			client_stderr.write(userbundleResources.getTString("msg.windows.unsupport"));
			return 1;

		} else if (SecurityConfigFileReader.getSecurityConfig() != null
				&& (SecurityConfigFileReader.getSecurityConfig() == null || !SecurityConfigFileReader.getSecurityConfig().getUserRegConfig().getPermissionType()
						.equals(EnumUserRegistryPermissionTypes.READ_ONLY))) {

		} else if (SecurityConfigFileReader.getSecurityConfig().getRuntimeType().equals("FSM")) {
			client_stderr.write(userbundleResources.getTString("msg.external.registry"));
			return 1;
		} else {
			client_stderr.write(userbundleResources.getTString("msg.extention.readonly"));
			return 1;
		}

		if (service != null) {
			if (LOGGER.isLoggable(Level.FINEST)) {
				LOGGER.finest(" service name " + service.getClass().getName());
			}
			List<String> opList = service.processOptions();
			String[] usage = new String[opList.size()];
			usage = opList.toArray(usage);

			logUsageAndArgs(usage, args);

			retVal = service.preProcess(locale, Arrays.asList(args), fileBuffers, client_stdout, client_stderr, stdin);
			if (retVal == 0) {
				retVal = service.process(locale, Arrays.asList(args), fileBuffers, client_stdout, client_stderr, stdin);
			}
			if (retVal == 0) {
				retVal = service.postProcess(locale, Arrays.asList(args), fileBuffers, client_stdout, client_stderr, stdin);

			}

		} else {
			client_stderr.write(commonResources.getTString("default.extention.unsupported"));
			retVal = 1;
		}
		return retVal;
	}

	public int lsusergp(Locale locale, String[] args, String[] fileBuffers, Writer out, Writer err, Reader stdin) throws CLIOptionNotSpecifiedInArgvException {

		final String METHOD_NAME = "lsusergp";
		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.entering(CLASS_NAME, METHOD_NAME);
		}

		int retVal = 0;
		PrintWriter client_stdout = new PrintWriter(out);
		PrintWriter client_stderr = new PrintWriter(err);
		commonResources = UserCommonUtils.getCommonResources(locale, client_stderr);
		if (commonResources == null) {
			if (LOGGER.isLoggable(Level.FINER)) {
				LOGGER.exiting(CLASS_NAME, METHOD_NAME, Integer.valueOf(29));
			}
			return 29;
		}
		userbundleResources = UserCommonUtils.getUserResources(locale, client_stderr);
		if (userbundleResources == null) {
			LOGGER.exiting(CLASS_NAME, METHOD_NAME, Integer.valueOf(29));
			return 29;

		}
		ICLIExtension service = this.getCLIExtension("lsusergp", client_stdout, userbundleResources);
		if (service != null) {

			if (LOGGER.isLoggable(Level.FINEST)) {
				LOGGER.finest(" service name " + service.getClass().getName());
			}
			List<String> opList = service.processOptions();
			String[] usage = new String[opList.size()];
			usage = opList.toArray(usage);
			logUsageAndArgs(usage, args);

			retVal = service.preProcess(locale, Arrays.asList(args), fileBuffers, client_stdout, client_stderr, stdin);
			if (retVal == 0) {
				retVal = service.process(locale, Arrays.asList(args), fileBuffers, client_stdout, client_stderr, stdin);
			}
			if (retVal == 0) {
				retVal = service.postProcess(locale, Arrays.asList(args), fileBuffers, client_stdout, client_stderr, stdin);
			}

		} else {
			client_stderr.write(commonResources.getTString("default.extention.unsupported"));
			retVal = 1;
		}
		return retVal;
	}

	private ICLIExtension getCLIExtension(String cliName, PrintWriter client_stdout, ResourceBundleLoader userbundleResources) {
		final String METHOD_NAME = "getCLIExtension";
		final String extentionPoint = "com.ibm.director.security.CLIExtension";
		LOGGER.finest("Extention point Name 1 " + extentionPoint);
		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.entering(CLASS_NAME, METHOD_NAME);
		}
		LOGGER.finest("Extention point Name 2 " + extentionPoint);
		ICLIExtension service = null;
		boolean iActiveFlag = false;
		boolean isValidCli = false;
		IExtensionRegistry reg = Platform.getExtensionRegistry();
		IExtensionPoint extPoint = reg.getExtensionPoint(extentionPoint);
		if (extPoint == null) {
			LOGGER.finest("End point is NULL 3 ");

		}
		if (extPoint != null) {
			IExtension[] ext = extPoint.getExtensions();
			if (LOGGER.isLoggable(Level.FINEST)) {
				LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Number of Registry extensions for '" + extentionPoint + "' is " + ext.length);
				LOGGER.finest(METHOD_NAME + ":   Number of Registry extensions for '  " + extentionPoint + "' is   " + ext.length);
			}

			for (int i = 0; i < ext.length; i++) {

				IConfigurationElement[] ice = ext[i].getConfigurationElements();
				for (int j = 0; j < ice.length; j++) {
					String cli = ice[j].getAttribute("cli");
					LOGGER.finest("CLI is: DEFAULT ------" + cli + "  ice.length --- " + ice.length);
					if (cli.equals(cliName)) {
						LOGGER.finest("CLI is:" + cli + "cliName is:" + cli);
						isValidCli = true;
						try {
							service = (ICLIExtension) ice[j].createExecutableExtension("class");

							LOGGER.finest("cliName is: inside isActuve::::" + cli + "   isActive  --- " + service.isActive());
							if (!service.isActive()) {
								// inactive extension: keep looking
							} else {
								iActiveFlag = true;
								LOGGER.finest("cliName is: inside isActuve::::" + cli);
								LOGGER.finest("Returned Extn class is--- " + service.getClass());

								return service;
							}

						} catch (CoreException e) {
							e.printStackTrace();
						}
					}
				}

			}
		} else {
			LOGGER.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, "The extension point was not found " + extentionPoint);

		}
		if (isValidCli && !iActiveFlag) {
			LOGGER.finest(cliName + "  " + userbundleResources.getTString("msg.supports.defaultextn.behavior"));
		}
		return service;

	}

	public int chusergp(Locale locale, String[] args, String[] fileBuffers, Writer out, Writer err, Reader stdin) throws CLIOptionNotSpecifiedInArgvException {
		final String METHOD_NAME = "chusergp";
		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.entering(CLASS_NAME, METHOD_NAME);
		}

		int retVal = 0;
		PrintWriter client_stdout = new PrintWriter(out);
		PrintWriter client_stderr = new PrintWriter(err);
		commonResources = UserCommonUtils.getCommonResources(locale, client_stderr);
		if (commonResources == null) {
			if (LOGGER.isLoggable(Level.FINER)) {
				LOGGER.exiting(CLASS_NAME, METHOD_NAME, Integer.valueOf(29));
			}
			return 29;
		}
		userbundleResources = UserCommonUtils.getUserResources(locale, client_stderr);
		if (userbundleResources == null) {
			LOGGER.exiting(CLASS_NAME, METHOD_NAME, Integer.valueOf(29));
			return 29;

		}
		// getting service from extension point
		ICLIExtension service = this.getCLIExtension("chusergp", client_stdout, userbundleResources);

		if (service == null) {

		} else if (CommonUtils.getOSType() != null && CommonUtils.getOSType().equals("Appliance") && SecurityConfigFileReader.getSecurityConfig() != null
				&& SecurityConfigFileReader.getSecurityConfig().getUserRegConfig().getPermissionType().equals(EnumUserRegistryPermissionTypes.READ_ONLY)
				&& !SecurityConfigFileReader.getSecurityConfig().getRuntimeType().equals("STANDALONE")) {
			// appliance with a read-only registry
			LOGGER.finest("OS TYPE:----- " + CommonUtils.getOSType());
			client_stderr.write(userbundleResources.getTString("msg.extention.readonly"));

			return 1;

		}

		if (service != null) {
			if (LOGGER.isLoggable(Level.FINEST)) {
				LOGGER.finest(" service name " + service.getClass().getName());
			}
			List<String> opList = service.processOptions();
			String[] usage = new String[opList.size()];
			usage = opList.toArray(usage);

			logUsageAndArgs(usage, args);

			retVal = service.preProcess(locale, Arrays.asList(args), fileBuffers, client_stdout, client_stderr, stdin);
			if (retVal == 0) {
				retVal = service.process(locale, Arrays.asList(args), fileBuffers, client_stdout, client_stderr, stdin);
			}
			if (retVal == 0) {
				retVal = service.postProcess(locale, Arrays.asList(args), fileBuffers, client_stdout, client_stderr, stdin);
			}

		} else {
			client_stderr.write(commonResources.getTString("default.extention.unsupported"));
			retVal = 1;
		}
		return retVal;

	}

	public int rmuser(Locale locale, String[] args, String[] fileBuffers, Writer out, Writer err, Reader stdin) throws Exception {

		final String METHOD_NAME = "rmuser";
		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.entering(CLASS_NAME, METHOD_NAME);
		}

		int retVal = 0;
		PrintWriter client_stdout = new PrintWriter(out);
		PrintWriter client_stderr = new PrintWriter(err);
		commonResources = UserCommonUtils.getCommonResources(locale, client_stderr);
		if (commonResources == null) {
			if (LOGGER.isLoggable(Level.FINER)) {
				LOGGER.exiting(CLASS_NAME, METHOD_NAME, Integer.valueOf(29));
			}
			return 29;
		}
		userbundleResources = UserCommonUtils.getUserResources(locale, client_stderr);
		if (userbundleResources == null) {
			if (LOGGER.isLoggable(Level.FINER)) {
				LOGGER.exiting(CLASS_NAME, METHOD_NAME, Integer.valueOf(29));
			}
			return 29;
		}
		ICLIExtension service = this.getCLIExtension("rmuser", client_stdout, userbundleResources);
		if (service == null) {

		} else if (CommonUtils.getOSType() != null && CommonUtils.getOSType().equals("Appliance") && SecurityConfigFileReader.getSecurityConfig() != null
				&& SecurityConfigFileReader.getSecurityConfig().getUserRegConfig().getPermissionType().equals(EnumUserRegistryPermissionTypes.READ_ONLY)
				&& !SecurityConfigFileReader.getSecurityConfig().getRuntimeType().equals("STANDALONE")) {
			LOGGER.finest("OS TYPE:----- " + CommonUtils.getOSType());
			client_stderr.write(userbundleResources.getTString("msg.extention.readonly"));
			return 1;
		} else if (CommonUtils.getOSType() != null && !CommonUtils.getOSType().equals("Appliance")) {
			LOGGER.finest("OS TYPE:----- " + CommonUtils.getOSType());
			client_stderr.write(userbundleResources.getTString("msg.windows.unsupport"));
			return 1;
		}

		if (service != null) {
			if (LOGGER.isLoggable(Level.FINEST)) {
				LOGGER.finest(" service name " + service.getClass().getName());
			}
			List<String> opList = service.processOptions();
			String[] usage = new String[opList.size()];
			usage = opList.toArray(usage);

			logUsageAndArgs(usage, args);

			retVal = service.preProcess(locale, Arrays.asList(args), fileBuffers, client_stdout, client_stderr, stdin);
			if (retVal == 0) {
				retVal = service.process(locale, Arrays.asList(args), fileBuffers, client_stdout, client_stderr, stdin);
			}
			if (retVal == 0) {
				retVal = service.postProcess(locale, Arrays.asList(args), fileBuffers, client_stdout, client_stderr, stdin);
			}

		} else {
			client_stderr.write(commonResources.getTString("default.extention.unsupported"));
			retVal = 1;
		}
		return retVal;
	}

	public int resetuserpwd(Locale locale, String[] args, String[] fileBuffers, Writer out, Writer err, Reader stdin) throws Exception {

		final String METHOD_NAME = "resetuserpwd";
		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.entering(CLASS_NAME, METHOD_NAME);
		}

		int retVal = 0;
		PrintWriter client_stdout = new PrintWriter(out);
		PrintWriter client_stderr = new PrintWriter(err);
		commonResources = UserCommonUtils.getCommonResources(locale, client_stderr);
		if (commonResources == null) {
			if (LOGGER.isLoggable(Level.FINER)) {
				LOGGER.exiting(CLASS_NAME, METHOD_NAME, Integer.valueOf(29));
			}
			return 29;
		}

		userbundleResources = UserCommonUtils.getUserResources(locale, client_stderr);
		if (userbundleResources == null) {

			LOGGER.exiting(CLASS_NAME, METHOD_NAME, Integer.valueOf(29));
			return 29;

		}
		// getting service from extension point
		ICLIExtension service = this.getCLIExtension("resetuserpwd", client_stdout, userbundleResources);
		if (service == null) {// default extension
		} else if (CommonUtils.getOSType() != null && !CommonUtils.getOSType().equals("Linux") && !CommonUtils.getOSType().equals("Appliance")) {
			// only Linux and the appliance are supported

			LOGGER.finest("OS TYPE:----- " + CommonUtils.getOSType());

			client_stderr.write(userbundleResources.getTString("msg.windows.unsupport"));
			return 1;

		} else if (SecurityConfigFileReader.getSecurityConfig() != null
				&& (SecurityConfigFileReader.getSecurityConfig() == null || !SecurityConfigFileReader.getSecurityConfig().getUserRegConfig().getPermissionType()
						.equals(EnumUserRegistryPermissionTypes.READ_ONLY))) {

		} else if (SecurityConfigFileReader.getSecurityConfig().getRuntimeType().equals("FSM")) {
			client_stderr.write(userbundleResources.getTString("msg.external.registry"));
			return 1;
		} else {
			client_stderr.write(userbundleResources.getTString("msg.extention.readonly"));
			return 1;
			
		} 

		if (service != null) {
			if (LOGGER.isLoggable(Level.FINEST)) {
				LOGGER.finest(" service name " + service.getClass().getName());
			}
			List<String> opList = service.processOptions();
			String[] usage = new String[opList.size()];
			usage = opList.toArray(usage);
			logUsageAndArgs(usage, args);

			retVal = service.preProcess(locale, Arrays.asList(args), fileBuffers, client_stdout, client_stderr, stdin);
			if (retVal == 0) {
				retVal = service.process(locale, Arrays.asList(args), fileBuffers, client_stdout, client_stderr, stdin);
			}
			if (retVal == 0) {
				retVal = service.postProcess(locale, Arrays.asList(args), fileBuffers, client_stdout, client_stderr, stdin);
			}

		} else {
			client_stderr.write(commonResources.getTString("default.extention.unsupported"));
			retVal = 1;
		}
		
		return retVal;
	}


	public int rmusergp(Locale locale, String[] args, String[] fileBuffers, Writer out, Writer err, Reader stdin) throws Exception {
		final String METHOD_NAME = "rmusergp";
		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.entering(CLASS_NAME, METHOD_NAME);
		}

		int retVal = 0;
		PrintWriter client_stdout = new PrintWriter(out);
		PrintWriter client_stderr = new PrintWriter(err);
		commonResources = UserCommonUtils.getCommonResources(locale, client_stderr);
		if (commonResources == null) {
			if (LOGGER.isLoggable(Level.FINER)) {
				LOGGER.exiting(CLASS_NAME, METHOD_NAME, Integer.valueOf(29));
			}
			return 29;
		}
		userbundleResources = UserCommonUtils.getUserResources(locale, client_stderr);
		if (userbundleResources == null) {
			LOGGER.exiting(CLASS_NAME, METHOD_NAME, Integer.valueOf(29));
			return 29;
		}
		ICLIExtension service = this.getCLIExtension("rmusergp", client_stdout, userbundleResources);
		if (service == null) {

		} else if (CommonUtils.getOSType() != null && CommonUtils.getOSType().equals("Appliance") && SecurityConfigFileReader.getSecurityConfig() != null
				&& SecurityConfigFileReader.getSecurityConfig().getUserRegConfig().getPermissionType().equals(EnumUserRegistryPermissionTypes.READ_ONLY)
				&& !SecurityConfigFileReader.getSecurityConfig().getRuntimeType().equals("STANDALONE")) {
			LOGGER.finest("OS TYPE:----- " + CommonUtils.getOSType());
			client_stderr.write(userbundleResources.getTString("msg.extention.readonly"));
			return 1;
		}
		if (service != null) {
			if (LOGGER.isLoggable(Level.FINEST)) {
				LOGGER.finest(" service name " + service.getClass().getName());
			}
			List<String> opList = service.processOptions();
			String[] usage = new String[opList.size()];
			usage = opList.toArray(usage);

			logUsageAndArgs(usage, args);

			retVal = service.preProcess(locale, Arrays.asList(args), fileBuffers, client_stdout, client_stderr, stdin);
			if (retVal == 0) {
				retVal = service.process(locale, Arrays.asList(args), fileBuffers, client_stdout, client_stderr, stdin);
			}
			if (retVal == 0) {
				retVal = service.postProcess(locale, Arrays.asList(args), fileBuffers, client_stdout, client_stderr, stdin);
			}

		} else {
			client_stderr.write(commonResources.getTString("default.extention.unsupported"));
			retVal = 1;
		}
		return retVal;
	}
}
