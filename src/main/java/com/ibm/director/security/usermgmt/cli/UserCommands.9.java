package com.ibm.director.security.usermgmt.cli;
import com.ibm.director.security.cli.services.ICLIExtension;
import com.ibm.director.security.config.EnumUserRegistryPermissionTypes;
import com.ibm.director.security.config.SecurityConfigFileReader;
import com.ibm.director.security.usermgmt.cli.utils.UserCommonUtils;
import com.ibm.director.security.usermgmt.utils.CommonUtils;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.utils.Copyright;
import com.ibm.usmi.kernel.cli.CLIComparators;
import com.ibm.usmi.kernel.cli.CLIGetOpts;
import com.ibm.usmi.kernel.cli.CLIOptionNotInUsageException;
import com.ibm.usmi.kernel.cli.CLIOptionNotSpecifiedInArgvException;
import com.ibm.usmi.kernel.cli.CommonUtilities;
import com.ibm.usmi.kernel.cli.ResourceBundleLoader;
import com.ibm.usmi.kernel.task.CategoryPermission;
import com.ibm.usmi.kernel.task.USMSTaskService;
import com.ibm.usmi.services.cli.ICLI;
import com.ibm.usmi.services.security.IAuthorizationService;
import com.ibm.usmi.services.security.IPermission;
import com.ibm.usmi.services.security.IRole;
import com.ibm.usmi.services.security.IUser;
import com.ibm.usmi.services.task.ITaskCategory;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

@Copyright("\n\nLicensed Materials - Property of Sample Vendor\n\n" + "(C) Copyright Sample Vendor 2011, 2013 All Rights Reserved.\n\n" + "US Government Users Restricted Rights - Use, duplication or\n" + "disclosure restricted by GSA ADP Schedule Contract with\n" + "Sample Vendor.\n\n\n")
@SuppressWarnings("nls")
public class UserCommands implements ICLI {

	// Class name for logging
	private static final String CLASS_NAME = UserCommands.class.getName();
	// Logger instance
	private static final Logger LOGGER = Logger.getLogger(PACKAGE_NAME);
	// Common resource bundle loader
	private ResourceBundleLoader commonResources;
	// User resource bundle loader
	private ResourceBundleLoader userbundleResources;

	

	public int lockuser(Locale locale, String[] args, String[] fileBuffers, Writer out, Writer err, Reader stdin) throws CLIOptionNotSpecifiedInArgvException {
		/* Log entering the method */
		final String METHOD_NAME = "lockuser";
		if (LOGGER.isLoggable(Level.FINER))
			LOGGER.entering(CLASS_NAME, "lockuser");
		/* Initialize return value */
		int retVal = 0;
		/* Create the writers for I/O */
		PrintWriter client_stdout = new PrintWriter(out);
		PrintWriter client_stderr = new PrintWriter(err);
		/* Initialize the resource bundles */
		commonResources = UserCommonUtils.getCommonResources(locale, client_stderr);
		if (commonResources == null) {
			/* Common resources could not be initialized */
			if (LOGGER.isLoggable(Level.FINER))
				LOGGER.exiting(CLASS_NAME, "lockuser", Integer.valueOf(29));
			return 29;
		}
		userbundleResources = UserCommonUtils.getUserResources(locale, client_stderr);
		if (userbundleResources == null) {
			/* User resources could not be initialized */
			LOGGER.exiting(CLASS_NAME, "lockuser", Integer.valueOf(29));
			return 29;
		}

		
		ICLIExtension service = getCLIExtension("lockuser", client_stdout, userbundleResources);

		if (service != null && CommonUtils.getOSType() != null && !CommonUtils.getOSType().equals("Linux") && !CommonUtils.getOSType().equals("Appliance")) {
			LOGGER.finest("OS TYPE:----- " + CommonUtils.getOSType());
			client_stderr.write(userbundleResources.getTString("msg.windows.unsupport"));
			return 1;

		} else if (service != null && SecurityConfigFileReader.getSecurityConfig() != null && (SecurityConfigFileReader.getSecurityConfig() == null || !SecurityConfigFileReader.getSecurityConfig().getUserRegConfig().getPermissionType().equals(EnumUserRegistryPermissionTypes.READ_ONLY))) {
			if (LOGGER.isLoggable(Level.FINEST))
				LOGGER.finest(" service name " + service.getClass().getName());

			if (service != null) {
				/* Process the command options */
				List<String> opList = service.processOptions();
				String[] usage = new String[opList.size()];
				usage = opList.toArray(usage);

				/* logging the arguments and usage */
				logUsageAndArgs(usage, args);
				/* Pre-Process the command line arguments */
				retVal = service.preProcess(locale, Arrays.asList(args), fileBuffers, client_stdout, client_stderr, stdin);
			
				if (retVal == 0)
					retVal = service.process(locale, Arrays.asList(args), fileBuffers, client_stdout, client_stderr, stdin);
				if (retVal == 0)
					retVal = service.postProcess(locale, Arrays.asList(args), fileBuffers, client_stdout, client_stderr, stdin);
				return retVal;
			} else {
				client_stderr.write(commonResources.getTString("default.extention.unsupported"));
				return 1;
			}
		} else {
			if (service == null) {
				client_stderr.write(commonResources.getTString("default.extention.unsupported"));
				return 1;
			} else if (SecurityConfigFileReader.getSecurityConfig().getRuntimeType().equals("FSM")) {
				client_stderr.write(userbundleResources.getTString("msg.external.registry"));
				return 1;
			} else {
				client_stderr.write(userbundleResources.getTString("msg.extention.readonly"));
				return 1;
			} 
		}

	}

	public int unlockuser(Locale locale, String[] args, String[] fileBuffers, Writer out, Writer err, Reader stdin) throws CLIOptionNotSpecifiedInArgvException {
		/* Log entering the method */
		final String METHOD_NAME = "unlockuser";
		if (LOGGER.isLoggable(Level.FINER))
			LOGGER.entering(CLASS_NAME, "unlockuser");
		/* Initialize return value */
		int retVal = 0;
		/* Create the writers for I/O */
		PrintWriter client_stdout = new PrintWriter(out);
		PrintWriter client_stderr = new PrintWriter(err);
		/* Initialize the resource bundles */
		commonResources = UserCommonUtils.getCommonResources(locale, client_stderr);
		if (commonResources == null) {
			/* Common resources could not be initialized */
			if (LOGGER.isLoggable(Level.FINER))
				LOGGER.exiting(CLASS_NAME, "unlockuser", Integer.valueOf(29));
			return 29;
		}
		userbundleResources = UserCommonUtils.getUserResources(locale, client_stderr);
		if (userbundleResources == null) {
			/* User resources could not be initialized */
			LOGGER.exiting(CLASS_NAME, "unlockuser", Integer.valueOf(29));
			return 29;
		}

		/* Look up the proper extension implementation class */
		ICLIExtension service = getCLIExtension("unlockuser", client_stdout, userbundleResources);
		if (service != null && CommonUtils.getOSType() != null && !CommonUtils.getOSType().equals("Linux") && !CommonUtils.getOSType().equals("Appliance")) {
			LOGGER.finest("OS TYPE:----- " + CommonUtils.getOSType());
			client_stderr.write(userbundleResources.getTString("msg.windows.unsupport"));
			return 1;

		} else if (service != null && SecurityConfigFileReader.getSecurityConfig() != null && (SecurityConfigFileReader.getSecurityConfig() == null || !SecurityConfigFileReader.getSecurityConfig().getUserRegConfig().getPermissionType().equals(EnumUserRegistryPermissionTypes.READ_ONLY))) {
			if (service != null) {
				if (LOGGER.isLoggable(Level.FINEST))
					LOGGER.finest(" service name " + service.getClass().getName());
				/* Process the command options */
				List<String> opList = service.processOptions();
				String[] usage = new String[opList.size()];
				usage = opList.toArray(usage);

				/* logging the arguments and usage */
				logUsageAndArgs(usage, args);
				/* Pre-Process the command line arguments */
				retVal = service.preProcess(locale, Arrays.asList(args), fileBuffers, client_stdout, client_stderr, stdin);
				if (retVal == 0)
					retVal = service.process(locale, Arrays.asList(args), fileBuffers, client_stdout, client_stderr, stdin);
				if (retVal == 0)
					retVal = service.postProcess(locale, Arrays.asList(args), fileBuffers, client_stdout, client_stderr, stdin);
				return retVal;
			} else {
				client_stderr.write(commonResources.getTString("default.extention.unsupported"));
				return 1;
			}
		} else {
			if (service == null) {
				client_stderr.write(commonResources.getTString("default.extention.unsupported"));
				return 1;
			} else if (SecurityConfigFileReader.getSecurityConfig().getRuntimeType().equals("FSM")) {
				client_stderr.write(userbundleResources.getTString("msg.external.registry"));
				return 1;
			} else {
				client_stderr.write(userbundleResources.getTString("msg.extention.readonly"));
				return 1;
			}
		}
	}

	public String userlockedManPage(Locale locale) {
		StringBuffer sb = new StringBuffer(userbundleResources.getTString("manpage.userlocked.header.main"));
		sb.append(userbundleResources.getTString("manpage.userlocked.header.synopsis"));
		sb.append(userbundleResources.getTString("manpage.userlocked.header.description"));
		sb.append(commonResources.getTString("manpage.option.h"));
		sb.append(commonResources.getTString("manpage.option.help"));
		sb.append(userbundleResources.getTString("manpage.userlocked.option.detail"));
		sb.append(commonResources.getTString("manpage.option.verbose"));
		sb.append(userbundleResources.getTString("manpage.userlocked.trailer"));
		return sb.toString();
	}

	public String pwdexpiredManPage(Locale locale) {
		StringBuffer sb = new StringBuffer(userbundleResources.getTString("manpage.pwdexpired.header.main"));
		sb.append(userbundleResources.getTString("manpage.pwdexpired.header.synopsis"));
		sb.append(userbundleResources.getTString("manpage.pwdexpired.header.description"));
		sb.append(commonResources.getTString("manpage.option.h"));
		sb.append(commonResources.getTString("manpage.option.help"));
		sb.append(userbundleResources.getTString("manpage.pwdexpired.option.detail"));
		sb.append(commonResources.getTString("manpage.option.verbose"));
		sb.append(userbundleResources.getTString("manpage.pwdexpired.trailer"));
		return sb.toString();
	}

	/* Common method to log the arguments and usage for any command */
	private void logUsageAndArgs(String[] usage, String[] args) {
		if (LOGGER.isLoggable(Level.FINEST)) {
			// Log the command usage.
			for (int i = 0; i < usage.length; i++)
				LOGGER.finest("Usage: " + usage[i]);
			/* Log the arguments */
			for (int i = 0; i < args.length; i++)
				LOGGER.finest("Args: " + args[i]);
		}
	}

	/*
	 * When a category is given with the -c option, this method displays only
	 * those permissions that match the category name.
	 * 
	 * Otherwise it displays all permissions of the user, grouped by category.
	 * Returns false if the user has no permissions in the given category.
	 */
	private boolean printUserPermissions(CLIGetOpts options, Locale locale, PrintWriter client_stdout, IUser user, IPermission[] allPermissions) throws CLIOptionNotSpecifiedInArgvException, CLIOptionNotInUsageException {
		/* Entering in the method */
		final String METHOD_NAME = "printUserPermissions";
		if (LOGGER.isLoggable(Level.FINER))
			LOGGER.entering(CLASS_NAME, METHOD_NAME);
		/* Group the permissions of all roles that are assigned to the user. */
		/* This includes implied and explicitly assigned roles. */
		Map<String, List<IPermission>> permCategories = new HashMap<String, List<IPermission>>();
		processPermissions(user.getImpliedRoles(), permCategories, locale);
		processPermissions(user.getAssignedRoles(), permCategories, locale);
		/* Output buffer for the permission details. */
		StringBuffer line = new StringBuffer();

		/* this array list holds permission objects */
		List<IPermission> userPerms = new ArrayList<IPermission>();
		/* this section runs only when a category option is given */
		if (options.argumentGiven("c")) {
			/* retrieve the category name given by user in option */
			String categoryGiven = options.argumentValue("c|category");
			/* check if user has all permissions */
			if (isAllPermissionsAssigned(permCategories, line, locale, false)) {
				USMSTaskService taskService = USMSTaskService.getInstance();

				// loop through permission list for category property
				for (int i = 0; i < allPermissions.length; i++) {
					IPermission permission = allPermissions[i];
					if (!(permission instanceof CategoryPermission)) {
						Property catProperty = permission.getProperty("Category", locale);
						String cateDisplayName = null;
						if (catProperty != null) {
							ITaskCategory taskcategory = taskService.getCategory(catProperty.getValue());
							if (taskcategory != null) {
								while (taskcategory.getParent() != null) {
									taskcategory = taskService.getCategory(taskcategory.getParent());

								}
								if (taskcategory.getLabel(locale).equals("null")) {
									cateDisplayName = userbundleResources.getTString("value.text.other");
								} else {
									cateDisplayName = taskcategory.getLabel(locale);
								}

								if (cateDisplayName.equalsIgnoreCase(categoryGiven)) {
									userPerms.add(permission);
								}

							}

						}

					}
				}

			} else {

				/*
				 * if the user has no permissions in the given category,
				 * return false
				 */
				userPerms = permCategories.get(categoryGiven);
				if (userPerms == null || userPerms.isEmpty()) {
					return false;
				}
			} // end else

			line.append("\n");
			/*
			 * this list holds all permission objects which are to be displayed
			 * on screen, sorted by description presence and name
			 */
			List<IPermission> formattedPerms = formatPermissions(userPerms, locale);
			processUserPermissionList(options, locale, formattedPerms, line);

		} else {
			/* this section runs when no category option is given */

			/*
			 * first loop through permission category list and display all
			 * permissions under specific category
			 */
			if (!isAllPermissionsAssigned(permCategories, line, locale, true)) {
				Iterator<String> iterator = permCategories.keySet().iterator();
				while (iterator.hasNext()) {
					String categoryId = iterator.next();
					List<IPermission> userPermssions = permCategories.get(categoryId);
					/* this statement holds permission objects that are sorted */
					List<IPermission> formattedPerms = formatPermissions(userPermssions, locale);

					/*
					 * this if block execute only if -l is not present as
					 * argument in option
					 */
					if (!options.argumentGiven("l")) {
						line.append("Category: " + categoryId);
						line.append("\n");
					}
					processUserPermissionList(options, locale, formattedPerms, line);

					line.append("\n");
				}

			}
		} // else end

		client_stdout.append(line);

		if (LOGGER.isLoggable(Level.FINER))
			LOGGER.exiting(CLASS_NAME, METHOD_NAME);
		return true;

	}

	/*
	 * this method checks if a user has administrator privileges, that means
	 * check if super administrator role is assigned to user
	 */
	private boolean hasAdminPrivileges(String userName, IAuthorizationService authService) {
		/* Entering into the method */
		final String METHOD_NAME = "hasAdminPrivileges";
		if (LOGGER.isLoggable(Level.FINER))
			LOGGER.entering(CLASS_NAME, METHOD_NAME);
		IUser iuser = authService.getUserByName(userName);
		IRole[] assignedRoles = iuser.getAssignedRoles();
		for (int k = 0; k < assignedRoles.length; k++) {
			if ((assignedRoles[k].getName()).equals("SMAdministrator")) {
				return true;
			}
		}
		/*
		 * this code checks for whether smadministrator role is assigned to
		 * any inherited roles
		 */
		IRole[] impliedRoles = iuser.getImpliedRoles();
		for (int k = 0; k < impliedRoles.length; k++) {
			if ((impliedRoles[k].getName()).equals("SMAdministrator")) {
				return true;

			}
		}

		if (LOGGER.isLoggable(Level.FINER))
			LOGGER.exiting(CLASS_NAME, METHOD_NAME);
		return false;
	}

	/*
	 * This method groups user permissions into different categories, that will
	 * be displaying to output in category wise
	 */
	private void processPermissions(IRole[] userRoles, Map<String, List<IPermission>> userPermData, Locale locale) {
		/* Entering in the method */
		final String METHOD_NAME = "processPermissions";
		if (LOGGER.isLoggable(Level.FINER))
			LOGGER.entering(CLASS_NAME, METHOD_NAME);

		for (int i = 0; i < userRoles.length; i++) {
			IRole userRole = userRoles[i];
			IPermission[] allPermissions = userRole.getAllPermissions();
			for (int j = 0; j < allPermissions.length; j++) {
				/*
				 * Look up the category property of each permission and group
				 * the permission under the top-level category
				 */
				Property categoryID = allPermissions[j].getProperty("Category", locale);
				/*
				 * if category property does not exists then program will
				 * bypass it without returning any error.
				 */
				if (categoryID != null) {
					String cateDisplayName = categoryID.getValue();
					USMSTaskService taskService = USMSTaskService.getInstance();
					ITaskCategory taskcategory = taskService.getCategory(categoryID.getValue());
					if (taskcategory != null) {
						while (taskcategory.getParent() != null) {
							taskcategory = taskService.getCategory(taskcategory.getParent());

						}
						if (!taskcategory.getLabel(locale).equals("null")) {
							cateDisplayName = taskcategory.getLabel(locale);
						} else {
							cateDisplayName = categoryID.getValue();
						}

					}

					if (cateDisplayName.equals("null")) {
						cateDisplayName = userbundleResources.getTString("value.text.other");
					}
					/*
					 * Get the current list for that category. If no data
					 * exists in list, create a new list. Then add the current
					 * permission to the list, and add the list to the map.
					 */
					List<IPermission> userPerms = userPermData.get(cateDisplayName);
					if (userPerms == null) {
						userPerms = new ArrayList<IPermission>();
					}

					if (!userPerms.contains(allPermissions[j])) {
						userPerms.add(allPermissions[j]);
						userPermData.put(cateDisplayName, userPerms);
					}

				}

			}
		}
		if (LOGGER.isLoggable(Level.FINER))
			LOGGER.exiting(CLASS_NAME, METHOD_NAME);
	}

	/*
	 * This method displays a list of permissions as textual or long view as
	 * per the -l option
	 */

	private void processUserPermissionList(CLIGetOpts options, Locale locale, List<IPermission> permList, StringBuffer outputBuffer) throws CLIOptionNotInUsageException {
		/* Entering in the method */
		final String METHOD_NAME = "printPermissions";
		if (LOGGER.isLoggable(Level.FINER))
			LOGGER.entering(CLASS_NAME, METHOD_NAME);

		for (int i = 0; i < permList.size(); i++) {
			IPermission userPerm = permList.get(i);
			if (userPerm != null) {
				/* Retrieve uses display name from userPerm */
				Property name = userPerm.getProperty("DisplayName", locale);
				String permName = name.getDisplayValue();
				/*
				 * retrieve permission description and add with display name
				 */
				Property descProp = userPerm.getProperty("Description", locale);
				String permDescription = descProp.getDisplayValue();
				if (permDescription == null || permDescription.equals("") || permDescription.equals("null")) {

				} else {
					permName = permName + " : " + permDescription;
				}

				String trimPermName = CommonUtilities.trim(permName, "[]");
				outputBuffer.append(trimPermName);

				/*
				 * If the user enters "-l" option; then permission property
				 * will be display
				 */
				if (options.argumentGiven("l")) {
					outputBuffer.append("\n");
					List<String> propIds = userPerm.getPropertyIDList();
					for (int j = 0; j < propIds.size(); j++) {
						if (propIds.get(j) != null) {
							String propertyName = propIds.get(j).toString();
							Property property = userPerm.getProperty(propertyName, locale);
							if (property != null) {
								/* Skip hidden properties */
								if (!property.isHidden()) {
									String propertyValue = property.getDisplayValue();
									outputBuffer.append("    " + propertyName + ": " + propertyValue + "\n");
								}
							}
						}

					}
				}
				outputBuffer.append("\n");
			}

		}
		if (LOGGER.isLoggable(Level.FINER))
			LOGGER.exiting(CLASS_NAME, METHOD_NAME);

	}

	/*
	 * this method puts permissions with a description before those without
	 * one, each group sorted by name
	 */
	private List<IPermission> formatPermissions(List<IPermission> permList, Locale locale) {
		/* Entering in the method */
		final String METHOD_NAME = "formatPermissions";
		if (LOGGER.isLoggable(Level.FINER))
			LOGGER.entering(CLASS_NAME, METHOD_NAME);
		List<IPermission> sortedPerms = new ArrayList<IPermission>();
		/* array list to store permission objects */
		List<IPermission> uiperms = new ArrayList<IPermission>();
		List<IPermission> clicommands = new ArrayList<IPermission>();
		for (int i = 0; i < permList.size(); i++) {
			IPermission userPerm = permList.get(i);
			if (userPerm != null) {

				Property descProp = userPerm.getProperty("Description", locale);
				String permDescription = descProp.getDisplayValue();
				if (permDescription == null || permDescription.equals("") || permDescription.equals("null")) {
					/*
					 * clicommands list holds all permission objects with no
					 * permission description
					 */
					clicommands.add(userPerm);
				} else {
					uiperms.add(userPerm);
				}

			}
		}

		/* Initializing the sort comparator object */
		Collections.sort(clicommands, new CLIComparators.ManageableElementNameComparator(locale));
		Collections.sort(uiperms, new CLIComparators.ManageableElementNameComparator(locale));

		sortedPerms.addAll(uiperms);
		sortedPerms.addAll(clicommands);
		if (LOGGER.isLoggable(Level.FINER))
			LOGGER.fine("sortedPerms:::" + sortedPerms.size());
		if (LOGGER.isLoggable(Level.FINER))
			LOGGER.exiting(CLASS_NAME, METHOD_NAME);

		return sortedPerms;

	}

	/* this method returns true if user has all permissions */

	private boolean isAllPermissionsAssigned(Map<String, List<IPermission>> permCategories, StringBuffer line, Locale locale, boolean isPrintAllPermissions) {
		/* Entering in the method */
		final String METHOD_NAME = "isAllPermissionsAssigned";
		if (LOGGER.isLoggable(Level.FINER))
			LOGGER.entering(CLASS_NAME, METHOD_NAME);
		Iterator<String> iterator = permCategories.keySet().iterator();
		while (iterator.hasNext()) {
			String categoryId = iterator.next();
			/* Retrieve the list of permissions from the map by category id */
			List<IPermission> userPerms = permCategories.get(categoryId);

			if (userPerms != null) {

				for (int i = 0; i < userPerms.size(); i++) {
					if (userPerms.get(i).getID().equals("AllPermission")) {

						if (isPrintAllPermissions) {
							/* Retrieve uses display name from userPerm */
							Property name = userPerms.get(i).getProperty("DisplayName", locale);
							String permName = name.getDisplayValue();
							/*
							 * retrieve permission description and add with
							 * display name
							 */
							Property descProp = userPerms.get(i).getProperty("Description", locale);
							String permDescription = descProp.getDisplayValue();
							line.append(permName+":"+permDescription + "\n");
							line.append("\n");
							line.append(userbundleResources.getTString("value.text.runcommand"));
						}
						return true;

					}

				}
			}

		}
		if (LOGGER.isLoggable(Level.FINER))
			LOGGER.exiting(CLASS_NAME, METHOD_NAME);
		return false;

	}

	/* this method retrieves all permission categories */
	private List<String> retrievePermissionCategories(IPermission[] allPermissions, Locale locale) {
		/* Entering the method */
		final String METHOD_NAME = "retrievePermissionCategories";
		if (LOGGER.isLoggable(Level.FINER))
			LOGGER.entering(CLASS_NAME, METHOD_NAME);
		List<String> onScreencategories = new ArrayList<String>();
		USMSTaskService taskService = USMSTaskService.getInstance();
		// loop through permission objects to retrieve permission categories
		for (int i = 0; i < allPermissions.length; i++) {
			IPermission permission = allPermissions[i];
			if (!(permission instanceof CategoryPermission)) {
				Property catProperty = permission.getProperty("Category", locale);
				if (catProperty != null) {
					ITaskCategory taskcategory = taskService.getCategory(catProperty.getValue());
					if (taskcategory != null) {
						while (taskcategory.getParent() != null) {
							taskcategory = taskService.getCategory(taskcategory.getParent());

						}
						if (!onScreencategories.contains(taskcategory.getLabel(locale))) {
							onScreencategories.add(taskcategory.getLabel(locale));
						}
					}

				}

			}
		}
		/* add Other preference category */
		onScreencategories.add(userbundleResources.getTString("value.text.other"));
		/* sort the category array list in alphabetical order */
		Collections.sort(onScreencategories);
		if (LOGGER.isLoggable(Level.FINER))
			LOGGER.exiting(CLASS_NAME, METHOD_NAME);
		return onScreencategories;

	}

}
